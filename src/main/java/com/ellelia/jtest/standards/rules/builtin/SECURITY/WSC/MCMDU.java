/*
 * Reports a local or field variable that is initialized directly with
 * MessageDigest.getInstance(String) and declared as MessageDigest, when RulesUtil reports that
 * none of the listed update or digest() methods is called on it. Each variable declaration
 * fragment goes through MCMDUJavaChecker, which resolves the initializer's method binding and
 * compares its fully qualified signature string. It then checks the variable's declared type
 * before delegating the usage search to RulesUtil. A flagged fragment gets a one-element ERRORS
 * list whose message names the variable.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MCMDU extends LicensedJavaParameterizedRule {

	private static final String MESSAGE_DIGEST_QN = "java.security.MessageDigest";
	/**
	 * Signatures use the form type$method(parameter types), matching what getFullyQualifiedName
	 * returns for the binding.
	 */
	private static final String MESSAGE_GET_INSTANCE_QN = "java.security.MessageDigest$getInstance(java.lang.String)";
	private static final String MESSAGE_DIGEST_UPDATE_QN_1 = "java.security.MessageDigest$update(byte)";
	private static final String MESSAGE_DIGEST_UPDATE_QN_2 = "java.security.MessageDigest$update(byte[])";
	private static final String MESSAGE_DIGEST_UPDATE_QN_3 = "java.security.MessageDigest$update(byte[],int,int)";
	@SuppressWarnings("unchecked")
	private static final Set<String> MESSAGE_DIGEST_UPDATE_QN = Collections.unmodifiableSet(new HashSet(Arrays
			.asList(new String[] { MESSAGE_DIGEST_UPDATE_QN_1, MESSAGE_DIGEST_UPDATE_QN_2, MESSAGE_DIGEST_UPDATE_QN_3 })));
	private static final String MESSAGE_DIGEST_DIGEST_QN_1 = "java.security.MessageDigest$digest()";
	/**
	 * Only the no-argument digest() is listed; calls to digest(byte[]) or the other overloads are
	 * not in this set.
	 */
	@SuppressWarnings("unchecked")
	private static final Set<String> MESSAGE_DIGEST_DIGEST_QN = Collections
			.unmodifiableSet(new HashSet(Arrays.asList(new String[] { MESSAGE_DIGEST_DIGEST_QN_1 })));
			
	private final class MCMDUJavaChecker implements IJavaNodeChecker {

		@Override
		@SuppressWarnings({ "rawtypes" })
		public CheckType.CType check(final Node node, IXASTNode xASTNode) {
			List<JtestError> errors = new ArrayList<JtestError>();
			IXVariableDeclarationFragment xVariableFragment = (IXVariableDeclarationFragment) xASTNode;
			IXExpression xInitializer = xVariableFragment.getInitializer();
			if (xInitializer == null) {
				return ICheckerType.FALSE;
			}
			// The initializer itself must be the invocation; one that only contains it, such as a
			// ternary, is skipped.
			if (!(xInitializer.getNodeType() == IXASTNode.METHOD_INVOCATION)) {
				return ICheckerType.FALSE;
			}
			IXMethodBinding xMethodBinding = ((IXMethodInvocation) xInitializer).resolveMethodBinding();
			if (xMethodBinding == null) {
				return ICheckerType.FALSE;
			}

			// Exact string comparison, so getInstance(String, String) and getInstance(String,
			// Provider) declarations are not checked.
			if (!MESSAGE_GET_INSTANCE_QN.equals(xMethodBinding.getFullyQualifiedName())) {
				return ICheckerType.FALSE;
			}
			
			IXVariableBinding xVariableBinding = xVariableFragment.resolveBinding();
			if (xVariableBinding == null) {
				return ICheckerType.FALSE;
			}
			// A variable whose declared type resolves to anything else, such as Object, is skipped
			// even when initialized from getInstance.
			if (!xVariableBinding.getType().getQualifiedName().equals(MESSAGE_DIGEST_QN)) {
				return ICheckerType.FALSE;
			}
			// The error is added only for the NOT_CALLED result; any other result leaves the list
			// empty and the checker returns FALSE.
			if (RulesUtil.checkIfMethodIsCalledOnVariable(xVariableFragment, MESSAGE_DIGEST_UPDATE_QN, MESSAGE_DIGEST_DIGEST_QN) == RulesUtil.CallMethod.NOT_CALLED) {
				errors.add(new JtestError(getPosition(xVariableFragment), getErrorMessage(1, xVariableFragment.getName().getFullyQualifiedName())));
			}
			
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.FALSE;
			}
		}

	}

	public MCMDU(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new MCMDUJavaChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

}
