/*
 * Reports abstract classes that directly extend a non-abstract class. The framework hands each
 * type declaration to NodeChecker. The checker stops at the first missing piece: a virtual node,
 * an unresolved binding, a non-abstract class, no extends clause or an unresolved superclass. A
 * match stores a JtestError under "ERROR" on the node and returns TRUE, and
 * DefaultJavaSingleErrorDisplay presents it.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

public class ACECC extends JavaRule {
	private class NodeChecker implements IJavaNodeChecker {
		public CheckType.CType check(Node<IXASTNode,IXCompilationUnit> node, IXASTNode javaNode) {
			if (javaNode.isVirtualNode()) {
				return ICheckerType.FALSE;
			}
			// The cast holds because getHeadNodeTypes limits head nodes to TYPE_DECLARATION.
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
			IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
			if(XASTNodeUtil.isNullBinding(typeBinding)){
				return ICheckerType.FALSE;
			}
			// Modifiers come from the resolved binding, so an unresolved class is skipped before
			// this test.
			if (!XModifierUtil.isAbstract(typeBinding.getModifiers())) {
				return ICheckerType.FALSE;
			}
			IXType superclassType = typeDeclaration.getSuperclassType();
			// A class with no extends clause gives null here, so it is never reported even though
			// it extends Object implicitly.
			if (superclassType == null) {
				return ICheckerType.FALSE;
			}
			IXTypeBinding superclassTypeBinding = superclassType.resolveBinding();
			if(XASTNodeUtil.isNullBinding(superclassTypeBinding)){
				return ICheckerType.FALSE;
			}
			// Example: abstract class A extends B, with B concrete, is reported. If B is also
			// abstract, nothing is reported.
			if (!XModifierUtil.isAbstract(superclassTypeBinding.getModifiers()) && typeBinding.isSuperClassContain(_JAVA_LANG_OBJECT, true)) {
				// The marker sits on the class name, and message 1 gets the simple names of the
				// class and its superclass.
				node.setAttribute("ERROR", new JtestError(getPosition(typeDeclaration.getName()), getErrorMessage(1, typeBinding.getName(), superclassTypeBinding.getName())));
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}

	// type declaration nodes
	private static final int[] _NODE_TYPES = { IXASTNode.TYPE_DECLARATION };
	private static final String _JAVA_LANG_OBJECT = "java.lang.Object";

	public ACECC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int [] getHeadNodeTypes() {
		return _NODE_TYPES;
	}

	@Override
	protected void build(Node<IXASTNode,IXCompilationUnit> headNode) {
		// Every type declaration head node gets a fresh checker paired with the single-error
		// display.
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}
}
