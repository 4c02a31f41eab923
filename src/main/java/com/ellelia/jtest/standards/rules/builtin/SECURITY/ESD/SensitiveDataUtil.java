/*
 * Static helpers for sensitive-data rules: finding the variable a method call's result is stored
 * in, and testing a type for char[], java.io.Console or JPasswordField in its hierarchy.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

public final class SensitiveDataUtil {

	private SensitiveDataUtil() {
	}

	/**
	 * Checks if the method returns value (assigned) to another variable or is
	 * assigned as the initializer in the variable declaration.
	 * 
	 * @param xmi
	 *            method invocation
	 * @return IXVariableBinding for the assignee or initializer
	 */
	public static IXVariableBinding getAssigneeBinding(IXMethodInvocation xmi) {
		// enclosing assignment
		IXAssignment xa = xmi.getEnclosingNode(new int[] {IXASTNode.ASSIGNMENT});
		// Assignment case: only a plain name on the left counts, and the call must lie inside the
		// right side. Example: pwd = console.readPassword() gives the declaration binding of pwd,
		// while an array element on the left falls through to the declaration check.
		if (xa != null) {

			IXExpression lhs = xa.getLeftHandSide();
			IXExpression rhs = xa.getRightHandSide();

			if (lhs instanceof IXName) {

				if (RulesUtil.isWithinNode(xmi, rhs)) {

					IXBinding ixb = ((IXName) lhs).resolveBinding();
					// variable binding kind
					if (!XASTNodeUtil.isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
						IXVariableBinding ixvb = (IXVariableBinding) ixb;
						ixvb = ixvb.getVariableDeclarationBinding();
						return ixvb;
					}

				}
			}
		}

		// enclosing variable declaration fragment
		IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment) xmi
				.getEnclosingNode(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
		// Declaration case: char[] p = console.readPassword() gives the declaration binding of p,
		// provided the call sits inside the initializer.
		if (xvdf != null) {

			IXExpression xe = xvdf.getInitializer();
			if (xe != null && RulesUtil.isWithinNode(xmi, xe)) {
				IXVariableBinding ixvb = xvdf.resolveBinding();
				if (!XASTNodeUtil.isNullBinding(ixvb)) {
					ixvb = ixvb.getVariableDeclarationBinding();
					return ixvb;
				}
			}
		}

		// Reached when neither case applies or the relevant binding does not resolve.
		return null;
	}

	/**
	 * Matches only the exact type char[], not char[][] or Character[].
	 */
	public static boolean isCharArray(IXTypeBinding ixtb) {
		return "char[]".equals(ixtb.getQualifiedName2());
	}

	public static boolean isConsole(IXTypeBinding ixtb) {
		return "java.io.Console".equals(ixtb.getQualifiedName2());
	}

	/**
	 * True when JPasswordField appears anywhere in the hierarchy returned by
	 * RulesUtil.getTypeHierarchy, so subclasses of it match too.
	 */
	public static boolean isJPasswordField(IXTypeBinding ixtb) {
		IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixtb, true, true);
		for (int i = 0; i < hierarchy.length; i++) {
			String qn = hierarchy[i].getQualifiedName2();
			if ("javax.swing.JPasswordField".equals(qn)) {
				return true;
			}
		}
		return false;
	}
}
