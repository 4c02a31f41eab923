/*
 * Flags a class whose hierarchy includes both java.awt.Component and
 * java.awt.event.ComponentListener and whose componentResized(ComponentEvent) body calls any
 * method named setSize. Type declarations are registered as head nodes, and build installs the
 * inner checker and a single-error display on the head node. The checker runs a chain of early
 * exits before it scans any invocations: an unresolved binding, either supertype missing, or no
 * handler. On a hit it stores one JtestError under the ERROR attribute and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.PB.API;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.awt.event.ComponentEvent;
import java.util.List;

/**
 * Do not call setSize() from componentResized() in a class that is both a
 * java.awt.Component and a java.awt.event.ComponentListener.
 */
public class DNCSS extends JavaRule{

	// type declaration nodes
	private static final int[] _NODE_TYPES  = new int[]{IXASTNode.TYPE_DECLARATION};

	private class NodeChecker implements IJavaNodeChecker{

		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
				IXASTNode xnode) {
			// The cast relies on getHeadNodeTypes registering only TYPE_DECLARATION nodes.
			IXTypeDeclaration td = (IXTypeDeclaration)xnode;
			IXTypeBinding tb = td.resolveBinding();
			// Without a resolved binding the hierarchy can't be examined, so the type is skipped
			// rather than reported.
			if (XASTNodeUtil.isNullBinding(tb)) {
				return ICheckerType.FALSE;
			}
			// The hierarchy list is computed once and reused by both membership tests below, and
			// both must pass. A Component that does not itself implement ComponentListener
			// therefore returns FALSE.
			List<IXTypeBinding> allInterfaces = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, new String[0], false, true);
			if (!tb.isHierarchyContain(allInterfaces, _JAVA_AWT_COMPONENT)){
				return ICheckerType.FALSE;
			}
			if (!tb.isHierarchyContain(allInterfaces, _JAVA_AWT_COMPONENT_LISTENER)){
				return ICheckerType.FALSE;
			}
			// The lookup passes the fully qualified parameter type, so only the one-argument
			// componentResized(java.awt.event.ComponentEvent) form is considered.
			String[] parmTypes = new String[]{ComponentEvent.class.getName()};
			IXMethodDeclaration method = td.findMethod("componentResized", parmTypes);
			if (method == null){
				return ICheckerType.FALSE;
			}
			// method invocation nodes
			List<IXMethodInvocation> methodInvocations = method.getBody().findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
			// Matching uses the simple method name only, so setSize on any receiver, including
			// another object, counts. The first match ends the scan.
			for (IXMethodInvocation mi: methodInvocations){
				if (mi.getName().getFullyQualifiedName().equals("setSize")){
					// The error is placed on the componentResized name, not on the setSize call
					// itself.
					node.setAttribute("ERROR", new JtestError(getPosition(method.getName()), getErrorMessage(1)));
					return ICheckerType.TRUE;
				}
			}

			return ICheckerType.FALSE;
		}
	}

	private static final String _JAVA_AWT_COMPONENT = "java.awt.Component";
	private static final String _JAVA_AWT_COMPONENT_LISTENER = "java.awt.event.ComponentListener";

	public DNCSS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return _NODE_TYPES;
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

}
