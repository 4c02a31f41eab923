/*
 * Reports an ejbCreate method whose return type is not void in session or message-driven beans.
 * Both bean types are handed to the base rule. The checker passes a per-method lambda to the
 * inherited doCheck, and the lambda returns an optional error.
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
 * The return type of the ejbCreate( ) method in a session or a message driven bean
 * should be void. 
 */
public class RTC extends EJBBaseRule{

	public RTC(JtestRuleTemplate ruleTemplate) {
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
			"SessionBean", //$NON-NLS-1$
			"MessageDrivenBean" //$NON-NLS-1$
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
	 * Error (1) ejbCreate( ) method in a session or message driven bean should be void 
	 */
	private class NodeChecker implements IJavaNodeChecker {
		
		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			return doCheck(node, javaNode, (methodBinding, method) -> {
				// The name must match exactly, so ejbCreateAccount is not checked, but every
				// overload named ejbCreate is.
				if ("ejbCreate".equals(methodBinding.getName())) {
					// A non-void ejbCreate gets an error on its name, and the message takes no
					// argument.
					return method.hasVoidReturnType() ?
							Optional.empty() :
							Optional.of(new JtestError(getPosition(method.getName()), getErrorMessage(1)));
				}
				// Methods with any other name never produce an error.
				return Optional.empty();
			});
		}
	}
}
