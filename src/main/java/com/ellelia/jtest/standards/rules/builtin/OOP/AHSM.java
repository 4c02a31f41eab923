/*
 * Reports static methods that hide a static method of a supertype, naming the supertype's class in
 * the error. MethodChecker runs on each method declaration, skips non-static and main methods, and
 * asks RulesUtil for the hidden methods. A method whose body only delegates to one of them while
 * being more visible is treated as a visibility-widening wrapper and is not reported. When a
 * method is reported, the declaring class name is stored under the node attribute "ERROR", and
 * MethodDisplay turns it into one error placed on the method's name.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Collections;
import java.util.List;

/**
 * Avoid Hiding Static Methods
 * <p>
 * Method is hiding static methods from parent class. 
 * </p>
 */
public final class AHSM extends JavaRule {
	private final class MethodChecker implements IJavaNodeChecker {
		public CheckType.CType check(final Node node, IXASTNode javanode) {
			if (javanode.getNodeType() != IXASTNode.METHOD_DECLARATION) {
				return ICheckerType.DONT_CARE;
			}
			IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;

			if (!XModifierUtil.isStatic(mdecl.getModifiers())) {
				return ICheckerType.DONT_CARE;
			}
			IXMethodBinding mb = mdecl.resolveBinding();

			// Entry-point main methods are exempt.
			if (RulesUtil.isMain(mdecl.resolveBinding())) {
				return ICheckerType.DONT_CARE;
			}
			// Only the first returned method is null-checked and names the class in the message;
			// the whole array is searched when looking for a delegating call.
			IXMethodBinding[] smb = RulesUtil.getOverriddenMethod(mb, null,
					true, false);
			if (smb == null || smb.length <= 0 || isNullBinding(smb[0])) {
				return ICheckerType.FALSE;
			}
			if (isImproveVisibilitySuper(mdecl, smb)) {
				return FALSE;
			}			
			// Declaring class name of the first hidden method, read back by MethodDisplay.
			node.setAttribute("ERROR", smb[0].getDeclaringClass().getName());
			return ICheckerType.TRUE;
		}

		/**
		 * True only for a one-statement body, either an expression statement or a return, whose
		 * expression is a call resolving to one of the hidden methods while this method is more
		 * visible than that one. Example: public static int f() { return Base.f(); } with Base.f
		 * protected passes; the same body with Base.f public does not.
		 */
		private boolean isImproveVisibilitySuper(IXMethodDeclaration mdecl,
				IXMethodBinding[] smb) {
			int mods = mdecl.getModifiers();
			IXBlock xb = mdecl.getBody();
			if (xb == null || xb.isEmptyBlock()) {
				return false;
			}
			List<IXStatement> statements = xb.statements();
			if (statements.size() == 1) {
				IXExpression xe = null;
				IXStatement xs = statements.get(0);
				int nodeType = xs.getNodeType();
				if (nodeType == IXASTNode.EXPRESSION_STATEMENT) {
					xe = ((IXExpressionStatement) xs).getExpression();
				} else if (nodeType == IXASTNode.RETURN_STATEMENT) {
					xe = ((IXReturnStatement) xs).getExpression();
				}
				if (xe == null || xe.getNodeType() != IXASTNode.METHOD_INVOCATION) {
					return false;
				}
				IXMethodInvocation xmi = (IXMethodInvocation) xe;
				IXMethodBinding ixmb = xmi.resolveMethodBinding();
				if (isNullBinding(ixmb)) {
					return false;
				}
				for (int i = 0; i < smb.length; i++) {
					if (ixmb.equals(smb[i])
							&& isMoreVisible(mods, smb[i].getModifiers())) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * True only when mods0 is strictly wider: public over non-public, protected over package
		 * or private, package over private; a private mods0 never counts as wider.
		 */
		private boolean isMoreVisible(int mods0, int mods1) {
			if (XModifierUtil.isPublic(mods0)) {
				if (!XModifierUtil.isPublic(mods1)) {
					return true;
				}
			} else if (XModifierUtil.isProtected(mods0)) {
				if (!XModifierUtil.isPublic(mods1)
						&& !XModifierUtil.isProtected(mods1)) {
					return true;
				}
			} else if (XModifierUtil.isPackagePrivate(mods0)) {
				if (XModifierUtil.isPrivate(mods1)) {
					return true;
				}
			}
			return false;
		}
	}

	private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_DECLARATION };

	public AHSM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new MethodChecker());
		head_node.setErrorDisplay(new MethodDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	/**
	 * Builds a single error spanning the method name, with message index 1 filled by the method
	 * identifier and the hidden method's class name; returns null if check never stored the
	 * attribute.
	 */
	private final class MethodDisplay implements IJavaErrorDisplay {
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			String scn = (String) node.getAttribute("ERROR");
			if (scn == null) {
				return null;
			}

			// The current node is a method declaration, because check returns TRUE only for method
			// declarations.
			IXASTNode javanode = node.getCurrentJavaNode();
			IXASTNode curr = javanode;

			IXMethodDeclaration mdecl = (IXMethodDeclaration) curr;
			IXSimpleName name = mdecl.getName();
			return Collections
					.singletonList((IJtestError) new JtestError(name.getStartLine(),
							name.getStartColumn(), name.getEndLine(),
							name.getEndColumn(), getErrorMessage(1,
									name.getIdentifier(), scn)));
		}
	}
}
