package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * <p>
 * Void methods must not have &#064;return statements.
 * </p>
 * <code><pre>
 * Invalid:
 *  public class TestCases {    
 * 	public int getLength(){
 * 		//......
 * 	}
 * 	/**
 * 	 * &#064;return
 * 	 * /  
 *  	public void temp(){
 * 	}
 *  }
 *  
 *  Valid:
 *  public class TestCases {    
 * 	public int getLength(){
 * 		//......
 * 	}
 * 	/**
 *  	 * This method will print string "hello" to default display;
 *  	 * /
 *  	public void temp(){
 * 	}
 *  }
 * </pre></code>
 * <h3>Compliant Solution</h3>
 * <p>
 * Document a void method in a complete comment without using &#064;return tag.
 * </p>
 * 
 */
public class VMCR extends JavaRule {
	// method declaration node type
	private static final int [] HEAD_NODE_TYPES = new int [] {IXASTNode.METHOD_DECLARATION};
	/**
	 * Compared against the Javadoc tag type, including the leading '@'.
	 */
	private static final String RETURN_TAG = "@return";

	private class NodeChecker implements IJavaNodeChecker
	{
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception
		{
			final IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration)javaNode;
			
			// Constructors are never reported.
			if(xMethodDeclaration.isConstructor())
			{
				return ICheckerType.FALSE;
			}
			 
			if(xMethodDeclaration.isConstructor())
			{
				return ICheckerType.FALSE;
			}
			 
			// Check return type. Must be VOID
			final IXType xReturnType = xMethodDeclaration.getReturnType2();
			
			if(xReturnType == null)
			{
				// A declaration without a return type is not reported.
				return ICheckerType.FALSE;
			}
			
			// Only void methods can violate the rule. Every other return type passes.
			if(!xMethodDeclaration.hasVoidReturnType())
			{
				return ICheckerType.FALSE;
			}
			
			// Check that rule is violated.
			final IXJavadoc xJavadoc = xMethodDeclaration.getJavadoc();
			
			if(xJavadoc == null)
			{
				// Without Javadoc there is no @return tag to report.
				return ICheckerType.FALSE;
			}
			
			final List<IXJavadocTag> xReturnJavadocTagList = xJavadoc.getTags(RETURN_TAG);
			
			// Any @return tag counts, even an empty one. Several @return tags still give a single
			// error for the method.
			if(xReturnJavadocTagList.size() == 0)
			{
				return ICheckerType.FALSE;
			}
			
			final IXSimpleName xSimpleName = xMethodDeclaration.getName();
			// The error is positioned on the method name, and the method identifier is the message
			// argument.
			node.setAttribute("ERROR", new JtestError(getPosition(xSimpleName), getErrorMessage(1, xSimpleName.getIdentifier())));
			
			return ICheckerType.TRUE;
		}

	}
	
	public VMCR(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new NodeChecker());
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODE_TYPES;
	}

}
