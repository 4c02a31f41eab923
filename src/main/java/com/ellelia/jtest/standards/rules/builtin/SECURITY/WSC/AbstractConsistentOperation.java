/*
 * Base for rules that check method declarations against two configured lists: a method with a body
 * that matches a dangerous pattern is reported when none of its method invocations matches an
 * enforced pattern. Both lists are read from the rule parameters in build and parsed into
 * MethodInfo arrays, and cleanup clears them, so checks run only between the two. A dangerous
 * method that begins with a super call of the same name is skipped, and the error display puts
 * message 1, with the method name, on that name.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.MethodInfo;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.ConsistentOperationUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractConsistentOperation extends LicensedJavaParameterizedRule {
	public final static String ENFORCED_METHOD_LIST = "ENFORCED_METHOD_LIST";
	public final static String DANGEROUS_METHOD_LIST = "DANGEROUS_METHOD_LIST";
	public final static String SEPARATOR = ";";
	public final static String TYPE_NAME_SEPARATOR = "#";
	private final static int[] NODE_TYPES = new int[] { IXASTNode.METHOD_DECLARATION };
	
	private MethodInfo[] _dangerousMethods;
	private MethodInfo[] _enforcedMethodInvocations;

	/**
	 * Package-private, so subclasses must live in this package.
	 */
	AbstractConsistentOperation(JtestRuleTemplate manager_) {
		super(manager_);
	}

	protected void build(Node head_node) {
		head_node.setNodeChecker(new MethodConsistentOperationChecker());
		head_node.setErrorDisplay(new MethodConsistentOperationError());
		// Each parameter string is loaded into a ListModel built with ";" and every entry becomes
		// one MethodInfo, in order.
		List<String> enforced = (new ListModel(SEPARATOR)).load(getStringStoreValue(ENFORCED_METHOD_LIST)).getList();
		_enforcedMethodInvocations = readParameter(enforced.toArray(new String[enforced.size()]));
		List<String> dangerous = (new ListModel(SEPARATOR)).load(getStringStoreValue(DANGEROUS_METHOD_LIST)).getList();
		_dangerousMethods = readParameter(dangerous.toArray(new String[dangerous.size()]));
	}

	/**
	 * After this, build must run again before the next check, since the checker reads both arrays.
	 */
	protected void cleanup() {
		_dangerousMethods = null;
		_enforcedMethodInvocations = null;
	}
	
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	/**
	 * An empty input gives an empty array: with no dangerous entries nothing is reported, and with
	 * no enforced entries every dangerous method with a body is reported unless it starts with the
	 * same-named super call.
	 */
	private static MethodInfo[] readParameter(String[] strings) {
		MethodInfo[] allMethodsInfo = new MethodInfo[strings.length];
		for (int i = 0; i < strings.length; i++) {
			allMethodsInfo[i] = MethodInfo.createFromDescription(strings[i]);
		}
		return allMethodsInfo;
	}

	private final class MethodConsistentOperationChecker implements IJavaNodeChecker {
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
			IXMethodDeclaration potentialDangerousMethodDeclaration = (IXMethodDeclaration) javanode;
			//Methods without a body are not checked.
			if (potentialDangerousMethodDeclaration.getBody() == null) {
				return ICheckerType.FALSE;
			}
			// Only the simple name and the declaring class's qualified name go into MethodInfo, so
			// overloads of a method are not told apart here.
			MethodInfo methodInfo = new MethodInfo(potentialDangerousMethodDeclaration.getName().getIdentifier(),
				potentialDangerousMethodDeclaration.resolveBinding().getDeclaringClass().getQualifiedName());
			boolean isDangerousMethod = false;
			for (int i = 0; i < _dangerousMethods.length; i++) {
				//No visibility limit. Non-public methods can invoke dangerous methods.
				if (_dangerousMethods[i].matches(methodInfo)) {
					isDangerousMethod = true;
					break;
				}
			}
			if (isDangerousMethod) {
				// A null first call skips the super test and goes straight on to the invocation
				// search.
				IXExpression firstMethod = ConsistentOperationUtil.getFirstMethod(potentialDangerousMethodDeclaration);
				// When the method first delegates to the super method of the same name, only that super call is considered;
				// the parent's method is not inspected here.
				if(firstMethod != null) {
					if (firstMethod.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
						IXSuperMethodInvocation superMethod = (IXSuperMethodInvocation) firstMethod;
						//Redirect to the method of the parent class. Since the method of the parent class will also be checked, it is not reported.
						if (superMethod.getName().getIdentifier().equals(potentialDangerousMethodDeclaration.getName().getIdentifier())) {
							return ICheckerType.FALSE;
						}
					}
				}
				// Only METHOD_INVOCATION nodes are collected, so super.x() calls, being
				// SUPER_METHOD_INVOCATION, can never satisfy the enforced list.
				List<IXMethodInvocation> methodInvocations = potentialDangerousMethodDeclaration.findSubNodes(new int[] { IXASTNode.METHOD_INVOCATION });
				boolean isEnforcedMethodInvocation = false;
				for (Iterator<IXMethodInvocation> iter = methodInvocations.iterator(); iter.hasNext();) {
					IXMethodInvocation invokedMethod = iter.next();
					IXMethodBinding invokedMethodBinding = invokedMethod.resolveMethodBinding();
					// An unresolved call has no declaring class to match and is skipped.
					if (invokedMethodBinding == null) {
						continue;
					}
					MethodInfo invokedMethodInfo = new MethodInfo(invokedMethod.getName().getIdentifier(),
						invokedMethodBinding.getDeclaringClass().getQualifiedName());
					for (int k = 0; k < _enforcedMethodInvocations.length; k++) {
						if (_enforcedMethodInvocations[k].matches(invokedMethodInfo)) {
							isEnforcedMethodInvocation = true;
							break;
						}
					}
					// The first enforced match is enough; the remaining invocations are not
					// examined.
					if (isEnforcedMethodInvocation)
						break;
				}
				// TRUE marks the method as a violation; the message itself is built by
				// MethodConsistentOperationError.
				if (!isEnforcedMethodInvocation) {
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}
	}

	private final class MethodConsistentOperationError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			// The current node is taken to be the method declaration the checker accepted; the
			// error sits on its name, with the identifier as the message argument.
			IXMethodDeclaration methodDeclaration = (IXMethodDeclaration) node.getCurrentJavaNode();
			String errorMessage = getErrorMessage(1, methodDeclaration.getName().getIdentifier());
				return Collections.<IJtestError> singletonList(new JtestError(getPosition(methodDeclaration.getName()), errorMessage));

		}
	}
}
