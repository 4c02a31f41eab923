/*
 * Reports an ejbPostCreate method whose return type is not void in entity beans. Only "EntityBean"
 * is handed to the base rule. The checker gives the inherited doCheck a per-method lambda that
 * returns an optional error.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;
import java.util.Optional;

/**
 * The return type of the ejbPostCreate( ) method in an entity bean should be void. 
 */
public class RTP extends EJBBaseRule{

	public RTP(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	// type declarations
	private static final int[] _NODE_TYPES = {
		IXASTNode.TYPE_DECLARATION
	};
	
	@Override
	protected int[] getHeadNodeTypes() {
		return _NODE_TYPES;
	}
	
	private static final List<String> _BEAN_TYPES = List.of(
			"EntityBean" //$NON-NLS-1$
	);
	
	@Override
	protected List<String> getBeanTypes() {
		return _BEAN_TYPES;
	}
	
	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
	
	/**
	 * Error (1) ejbPostCreate( ) method in an entity bean should be void 
	 */
	private class NodeChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			return doCheck(node, javaNode, (methodBinding, method) -> {
				// The name must match exactly, so ejbPostCreateX is ignored, and every overload
				// named ejbPostCreate is checked.
				if ("ejbPostCreate".equals(methodBinding.getName())) { //$NON-NLS-1$
					// A non-void return gets an error on the method name, with no message
					// argument.
					return method.hasVoidReturnType() ? 
							Optional.empty() :
							Optional.of(new JtestError(getPosition(method.getName()), getErrorMessage(1)));
				}
				
				// Any other method yields no error.
				return Optional.empty();
			});
		}
	}
}
