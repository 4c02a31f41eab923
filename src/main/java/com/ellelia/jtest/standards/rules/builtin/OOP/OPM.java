/*
 * Reports method declarations whose binding, through getOverriddenMethodBinding(false, true),
 * leads to a private, non-static method. That method must not be a constructor or a readObject or
 * writeObject method as SerialUtil judges them. MethodChecker runs on each method declaration head
 * node and, on a match, stores the declaring class's qualified name on the node under CLASS_NAME.
 * MethodError reads that attribute back and builds one error at the current method declaration's
 * name.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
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
import com.ellelia.jtest.standards.rules.framework.java.util.SerialUtil;

import java.util.List;

public final class OPM extends JavaRule {
	private final static class MethodChecker implements IJavaNodeChecker {
		public MethodChecker() {
		}

		public CheckType.CType check(
			Node node,
			IXASTNode	use) {
			IXMethodDeclaration	method = (IXMethodDeclaration) use;
			final IXMethodBinding	mb = method.resolveBinding();
			// Unresolved declarations are skipped, so a method the parser cannot bind is not
			// reported.
			if(isNullBinding(mb))
				return ICheckerType.FALSE;
			final IXMethodBinding mbinding = mb.getOverriddenMethodBinding(false,true);
			// Without a related binding there is nothing to test, so the declaration passes.
			if(isNullBinding(mbinding)) {
				return ICheckerType.FALSE;
			}
			if(mbinding.isConstructor())
				return ICheckerType.FALSE;
			final int	modifier = mbinding.getModifiers();
			// Only a private, non-static target counts; a public, protected, package-private or
			// static one ends the check here.
			if(!XModifierUtil.isPrivate(modifier) || XModifierUtil.isStatic(modifier))
				return ICheckerType.FALSE;
			if (SerialUtil.isReadObject(mbinding) || SerialUtil.isWriteObject(mbinding))
				return ICheckerType.FALSE;
			// MethodError reads this key; this qualified class name becomes the second argument of
			// message 1, after the method name.
			node.setAttribute(CLASS_NAME,mbinding.getDeclaringClass().getQualifiedName());
			return ICheckerType.TRUE;
		}
	}

	private final static int[]	NODE_TYPES = new int[] { IXASTNode.METHOD_DECLARATION };

	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	public OPM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		head_node.setNodeChecker(new MethodChecker());
		head_node.setErrorDisplay(new MethodError());
	}

	private final static String	CLASS_NAME = "CLASS";

	final private class MethodError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes,Node<IXASTNode,IXCompilationUnit> node) {
			final String class_name = (String) node.getAttribute(CLASS_NAME);
			JtestError error = null;
			// If the checker stored no class name, null is handed to toJtestErrorArray instead of
			// an error.
			if(class_name != null) {
				final IXMethodDeclaration mdecl = (IXMethodDeclaration) node.getCurrentJavaNode();
				final IXSimpleName name = mdecl.getName();
				error = new JtestError(getPosition(name),getErrorMessage(1,name.getIdentifier(),class_name));
			}
			return toJtestErrorArray(error);
		}
	}
}
