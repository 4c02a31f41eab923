/*
 * Flags calls to HttpSession.setMaxInactiveInterval whose argument either mentions a value typed
 * in the ServletRequest hierarchy or is a negative amount. The checker runs on method invocation
 * nodes. It matches the resolved declaring type and method name, then tests each argument with two
 * independent predicates, so one argument can produce two errors. Findings are gathered in a list
 * stored under the node attribute "ERRORS": message 1 is for request-derived values and message 2
 * for negative ones.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class RUIM extends LicensedJavaParameterizedRule {

	/**
	 * Holds no state between calls; each check builds a fresh error list.
	 */
	private final class RUIMJavaChecker implements IJavaNodeChecker {
		public CheckType.CType check(Node node, IXASTNode javaNode) {
			List<JtestError> errors = new ArrayList<JtestError>();
			IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;
			IXMethodBinding xMethodBinding = xMethodInvocation
					.resolveMethodBinding();
			IXTypeBinding xTypeBinding = xMethodBinding.getDeclaringClass();
			// An unresolved declaring type ends the check with no finding before its qualified
			// name is read.
			if (RUIM.isNullBinding(xTypeBinding)) {
				return ICheckerType.FALSE;
			}
			// Both the declaring type name and the method name must match exactly; any other
			// invocation falls through with an empty list and returns FALSE.
			if (HTTP_SESSION.equals(xTypeBinding.getQualifiedName())
					&& MAX_INACTIVE.equals(xMethodBinding.getName())) {
				List<IXExpression> xArguments = xMethodInvocation.arguments();
				// Each argument goes through both predicates separately. For example,
				// -req.getIntHeader("t") with req typed as an HttpServletRequest has a unary minus
				// and contains the name req, so it yields errors 1 and 2.
				for (IXExpression xArgument : xArguments) {
					if (checkArgumentAgainstServletRequest(xArgument)) {
						errors.add(new JtestError(getPosition(xArgument),
								getErrorMessage(1)));
					}
					if (checkArgumentAgainstInfinite(xArgument)) {
						errors.add(new JtestError(getPosition(xArgument),
								getErrorMessage(2)));
					}
				}
			}
			// The attribute is set only when something was found, so clean invocations leave the
			// node untouched.
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

		/**
		 * Scans every simple name inside the argument and returns true at the first whose resolved
		 * type is in the ServletRequest hierarchy according to TypeUtil. Names whose type does not
		 * resolve are skipped.
		 */
		private boolean checkArgumentAgainstServletRequest(
				IXExpression xArgument) {
			List<IXSimpleName> xSimpleNames = xArgument
					.findSubNodes(new int[] { IXASTNode.SIMPLE_NAME });
			for (IXSimpleName xSimpleName : xSimpleNames) {
				IXTypeBinding xTypeBinding = xSimpleName.resolveTypeBinding();
				if (xTypeBinding != null
						&& TypeUtil.recursiveIsInHierarchy(xTypeBinding,
								SERVLET_REQUEST, false)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Two shapes count as negative. The first is any unary-minus prefix, whatever its operand,
		 * e.g. -1 or -x. The second is a bare name whose constant value is an Integer below zero,
		 * e.g. a constant set to -5. Method calls, casts and non-Integer constants return false.
		 */
		private boolean checkArgumentAgainstInfinite(IXExpression xArgument) {
			if (IXASTNode.PREFIX_EXPRESSION == xArgument.getNodeType()) {
				IXPrefixExpression xPrefix = (IXPrefixExpression) xArgument;
				if (IXPrefixExpression.Operator.MINUS.equals(xPrefix
						.getOperator())) {
					return true;
				}
			}
			if (IXASTNode.SIMPLE_NAME == xArgument.getNodeType()) {
				IXSimpleName xSimpleName = (IXSimpleName) xArgument;
				Object constant = xSimpleName.resolveConstantExpressionValue();
				// An ordinary variable has no compile-time constant, so it cannot be judged
				// negative.
				if (constant == null) {
					return false;
				}
				if (constant instanceof Integer) {
					if (((Integer) constant).intValue() < 0) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * These names are compared as exact strings against resolved bindings.
	 */
	private static final String SERVLET_REQUEST = "javax.servlet.ServletRequest";
	private static final String HTTP_SESSION = "javax.servlet.http.HttpSession";
	private static final String MAX_INACTIVE = "setMaxInactiveInterval";

	public RUIM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(new RUIMJavaChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// Only method invocation nodes reach the checker, which is why check casts javaNode
		// without testing it.
		return new int[] { IXASTNode.METHOD_INVOCATION };
	}

}
