/*
 * Reports a method whose body calls getClipBounds on a java.awt.Graphics receiver more than once.
 * The body of each method declaration is searched for invocations that MethodFilter accepts, and
 * the filter checks both the called name and the resolved type of the receiver expression. Two or
 * more matches store an error on the method name under the "ERROR" key and return TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.GC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.filters.IFilter;

import java.util.List;

/**
 * Num: GC.GCB
 * <br>
 * <p> Reports methods whose body calls getClipBounds() on a
 * java.awt.Graphics expression more than once.
 * </p>
 *
 */
public class GCB extends JavaRule
{
	
	private static final int[] _NODE_TYPES = {IXASTNode.METHOD_DECLARATION}; // method declaration
	private static final String _GET_CLIP_BOUNDS_METHOD = "getClipBounds";
	private static final String _JAVA_AWT_GRAPHICS = "java.awt.Graphics";
	
	public GCB(JtestRuleTemplate ruleTemplate) 
	{
		super(ruleTemplate);
	}
	
	protected int[] getHeadNodeTypes() 
	{
		return _NODE_TYPES;
	}

	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) 
	{
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}
	
	private class NodeChecker implements IJavaNodeChecker
	{
    
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node,
			IXASTNode javaNode)
		{
			// The cast relies on _NODE_TYPES listing only method declarations.
			IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)javaNode;
			IXBlock methodDeclarationBody = methodDeclaration.getBody();
			// Abstract, interface and native methods have no body, so they are never reported.
			if(methodDeclarationBody == null) return ICheckerType.FALSE;
			
			// Only method-invocation nodes in the body are offered to the filter, and the list
			// holds just the ones it accepts.
			List<IXMethodInvocation> methodInvocations = methodDeclarationBody.findNodes(
					new MethodFilter(_GET_CLIP_BOUNDS_METHOD, _JAVA_AWT_GRAPHICS),
					new int[]{IXASTNode.METHOD_INVOCATION}); // method invocations
			// A single call is allowed. For example, two g.getClipBounds() calls give a list of
			// size 2, and the method is reported.
			if(methodInvocations.size() > 1) {
    
			  IXSimpleName methodSName = methodDeclaration.getName();
        node.setAttribute("ERROR",
            new JtestError(getPosition(methodSName), getErrorMessage(1, methodSName.getIdentifier())));
        return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	
	}

	/**
	 * Accepts an object only when it is a method invocation whose name and receiver type match the
	 * two values given at construction.
	 */
	private static class MethodFilter implements IFilter
	{
		private final String _methodName;
		private final String _className;
		MethodFilter(String methodName, String className)
		{
			_methodName = methodName;
			_className = className;
		}

		public boolean accepts(Object obj)
		{
			if(obj instanceof IXMethodInvocation){
				IXMethodInvocation methodInvocation = (IXMethodInvocation)obj;
				if(methodInvocation.getName().getIdentifier().equals(_methodName)){
					IXExpression methodInvExpression = methodInvocation.getExpression();
					// A call with no receiver expression, such as an unqualified getClipBounds()
					// inside a Graphics subclass, falls through to false.
					if(methodInvExpression != null){
						IXTypeBinding typeBinding = methodInvExpression.resolveTypeBinding();
						// The receiver type is compared by exact string equality, not by subtype,
						// and a type that cannot be resolved is rejected.
						if(!isNullBinding(typeBinding) && typeBinding.getQualifiedName2().equals(_className)){
							return true;
						}
						return false;
					}
				}
			}
			return false;
		}
	}


}
