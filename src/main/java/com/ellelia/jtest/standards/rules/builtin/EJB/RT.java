/*
 * Reports entity bean finder methods whose return type is primitive. Only "EntityBean" is handed
 * to the base rule as a bean type. The checker passes a per-method lambda to the inherited
 * doCheck, and the lambda returns an optional error for each method. A finder is any method whose
 * name starts with "ejbFind". For example, ejbFindCount returning int is flagged, while
 * ejbFindByKey returning Integer is not.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;
import java.util.Optional;

/**
 * A finder method of an entity bean should never return primitive types. 
 */
public class RT extends EJBBaseRule{

	public RT(JtestRuleTemplate ruleTemplate) {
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
		// Error display will report error to user
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
		
	/**
	 * Error (1) Return value of finder method is of primitive type. 
	 */
	private class NodeChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
			return doCheck(node, javaNode, (methodBinding, method) -> {
				// The prefix test is case-sensitive, so a method named ejbfindAll is not treated
				// as a finder.
				if (methodBinding.getName().startsWith("ejbFind")) { //$NON-NLS-1$
					IXType returnType = method.getReturnType2();
					// A null return type produces no error.
					if (returnType != null) {
						// The error sits on the method name and carries that name as its message
						// argument.
						return returnType.isPrimitiveType() ?
								Optional.of(new JtestError(getPosition(method.getName()), getErrorMessage(1, methodBinding.getName()))) :
									Optional.empty();
					}
				}
				
				return Optional.empty();
			});
		}
	}
}
