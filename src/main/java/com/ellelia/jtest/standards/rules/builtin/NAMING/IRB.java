/*
 * Flags method declarations whose name starts with "is" but whose declared return type is not
 * boolean. build installs MethodNameChecker on the head node, and getHeadNodeTypes limits the head
 * to method declarations. The checker skips virtual nodes, overridden methods, names without the
 * prefix and constructors, then inspects the return type. A violation stores a JtestError under
 * the node's "ERROR" attribute and returns TRUE; every other path returns FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/*******************************************************************************
 * Naming Rule:IRB A method whose name starts with "is" should return a
 * boolean value
 ******************************************************************************/
public class IRB extends JavaRule {

	/**
	 * If a method's name starts with "is", it must return a boolean value. Sub
	 * class for checking JavaNode
	 * 
	 */
	private class MethodNameChecker implements IJavaNodeChecker {
		public CheckType.CType check(
			Node<IXASTNode, IXCompilationUnit> node, final IXASTNode java_node)
			throws Exception {
			// Virtual nodes are rejected before the cast below, so only real declarations are
			// examined.
			if (java_node.isVirtualNode()) {
				return ICheckerType.FALSE;
			}
			// The cast holds only because HEAD_NODE_TYPES limits this checker to
			// METHOD_DECLARATION nodes.
			final IXMethodDeclaration method_node = (IXMethodDeclaration) java_node;

			// ignore overridden methods
			if (!isNullBinding(method_node.resolveBinding())) {
				// The binding is tested for a null binding first, because an unresolved method
				// cannot report overriding; unresolved methods are still checked by name.
				if (method_node.resolveBinding().isOverridden()) {
					return ICheckerType.FALSE;
				}
			}

			final String name = method_node.getName().getIdentifier();
			// The prefix test is case sensitive: "isEmpty" and also "island" match, while
			// "IsEmpty" does not.
			if (!name.startsWith("is")) {
				return ICheckerType.FALSE;
			}
			// Constructors are skipped even when the class name starts with "is".
			if (method_node.isConstructor()) {
				return ICheckerType.FALSE;
			}
			// For a simple type the name is compared with equalsIgnoreCase, so a method declared
			// as "Boolean isReady()" passes, since "Boolean" equals "boolean" ignoring case.
			if (method_node.getReturnType2().isSimpleType()) {
				if (!((IXSimpleType) method_node.getReturnType2()).getName()
					.getFullyQualifiedName().equalsIgnoreCase("boolean")) {
					// The error is placed on the method name, and message 1 receives that name.
					node.setAttribute("ERROR", new JtestError(
						getPosition(method_node.getName()), getErrorMessage(1,
							method_node.getName())));
					return ICheckerType.TRUE;
				}
				else {
					return ICheckerType.FALSE;
				}
			}
			else {
				// For a primitive type only the BOOLEAN code passes, so "int isReady()" is
				// flagged. A return type that is neither simple nor primitive reaches the else
				// branch and yields FALSE.
				if (method_node.getReturnType2().isPrimitiveType()
					&& ((IXPrimitiveType) method_node.getReturnType2())
						.getPrimitiveTypeCode() != IXPrimitiveType.BOOLEAN) {
					node.setAttribute("ERROR", new JtestError(
						getPosition(method_node.getName()), getErrorMessage(1,
							method_node.getName())));
					return ICheckerType.TRUE;
				}
				else {
					return ICheckerType.FALSE;
				}
			}
		}
	}

	// method declarations
	private final static int[] HEAD_NODE_TYPES = { IXASTNode.METHOD_DECLARATION };

	/*****************************************************************
	 * Constructor
	 ****************************************************************/
	public IRB(final JtestRuleTemplate rule_template) {
		super(rule_template);
	}

	/**
	 * build the checker for the rule
	 */
	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		// The checker and the single-error display are both attached to the same head node in one
		// call.
		head_node.setNodeChecker(new MethodNameChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}
}
