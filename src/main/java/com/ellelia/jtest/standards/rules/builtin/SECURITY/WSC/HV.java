/*
 * Flags method declarations that override javax.net.ssl.HostnameVerifier.verify(String,
 * SSLSession) and whose return values are only the literal true. build installs the inner
 * HVJavaChecker on method-declaration head nodes. Its check resolves the binding, confirms the
 * override through checkOverriden, and lets verifyReturn decide whether the body has any way of
 * rejecting a host. When no such way is found, a single error is stored under "ERROR" at the
 * method name, to suit the single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

/**
 * Java rules : Don't use always-true hostname verifiers (WSC:HV)
 */
public class HV extends LicensedJavaParameterizedRule {


	/** Constructs class */
	public HV(JtestRuleTemplate t) {
		super(t);
	}


	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new HVJavaChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	protected int[] getHeadNodeTypes() {
		// method declaration nodes
		return new int[] { IXASTNode.METHOD_DECLARATION };
	}

	private final class HVJavaChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node node, IXASTNode xJavaNode) {
			IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration)xJavaNode;

			IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();
			if (xMethodBinding == null) {
				return ICheckerType.FALSE;
			}

			// Overriding is judged on the resolved bindings, so a same-named method in a class
			// that does not implement the interface is left alone.
			if (!checkOverriden(xMethodBinding)) {
				return ICheckerType.FALSE;
			}

			// verifyReturn answers true when the body might return something other than true, and
			// that clears the method.
			if (verifyReturn(xMethodDeclaration)) {
				return ICheckerType.FALSE;
			}

			node.setAttribute("ERROR", new JtestError( //$NON-NLS-1$
				getPosition(xMethodDeclaration.getName()), getErrorMessage(1)));

			return ICheckerType.TRUE;
		}

		@SuppressWarnings("rawtypes")
		private boolean verifyReturn(IXMethodDeclaration xMethodDeclaration){
			// Return statements are collected from the whole body, including those of nested
			// lambdas or local classes, which is why the null-expression skip below is needed.
			IXBlock xBlock = xMethodDeclaration.getBody();
			// return statement nodes
			List<IXReturnStatement> xReturnStatements = xBlock.findSubNodes(new int[] { IXASTNode.RETURN_STATEMENT });

			// A body with no return statement at all, such as one that only throws, is not
			// reported.
			if (xReturnStatements.size() == 0) {
				return true;
			}

			for (IXReturnStatement xReturnStatement : xReturnStatements) {
				IXExpression xExpression = xReturnStatement.getExpression();

				// A value-less return belongs to a nested void body and says nothing about verify.
				if (xExpression == null) {
					continue;
				}

				// boolean literal node
				if (IXASTNode.BOOLEAN_LITERAL != xExpression.getNodeType()) {
					// Any computed result, for example return session != null, counts as a
					// possible rejection and clears the method.
					return true;
				}

				IXBooleanLiteral xBooleanLiteral = (IXBooleanLiteral)xExpression;
				Object constantValue = xBooleanLiteral.resolveConstantExpressionValue();	

				// A literal whose constant does not resolve to a Boolean neither clears nor
				// condemns the method; it is skipped.
				if(constantValue == null || !(constantValue instanceof Boolean)){
					continue;
				}else{
					Boolean bBonstantValue = ((Boolean)constantValue).booleanValue();
					if(!bBonstantValue){
						return true;
					}
				}
			}
			// This is reached when every value-returning statement was the literal true, as in a
			// body of just return true;, or when all of them were skipped.
			return false;
		}

		private boolean checkOverriden(IXMethodBinding xMethodBinding) {
			List<IXMethodBinding> xOverridenMethods = xMethodBinding.getOverriddenMethodBindingList(false, false);
			for (IXMethodBinding xOverridenMethod : xOverridenMethods) {
				if(VERIFIER_HOSTNAME.equals(xOverridenMethod.getFullyQualifiedName())){
					return true;
				}
			}
			return false;
		}
	}

	public static final String VERIFIER_HOSTNAME="javax.net.ssl.HostnameVerifier$verify(java.lang.String,javax.net.ssl.SSLSession)";
	private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
