/*
 * Flags a type declaration in which a main method is followed by another method. MainChecker walks
 * the type's methods in the order getMethods returns them and tests each binding with
 * RulesUtil.isMain. It stores the offending main method's name node on the node as "ERROR".
 * MainError turns that name into a single error at the name's position.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * No methods are allowed after the main method.
 * 
 */
public final class PML
	extends JavaRule
{	
	private final static int[] HEAD_NODES = 
		new int[]{ IXASTNode.TYPE_DECLARATION };
	
	/**
	 * Constructor 
	 * @param ruleTemplate a rule template
	 */
	public PML(
		JtestRuleTemplate ruleTemplate)
	{
		super( ruleTemplate );
	}
	

	protected void build(
		final Node head_node)
	{
		head_node.setNodeChecker(new MainChecker());
		head_node.setErrorDisplay(new MainError());
	}

	protected int[] getHeadNodeTypes()
	{
		return HEAD_NODES;
	}

	private final class MainChecker implements IJavaNodeChecker {
		/**
		 * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
		 */
		public CheckType.CType check(
			Node node, 
			IXASTNode javanode)
		{
			IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
			IXMethodDeclaration[] methods = tdecl.getMethods();

			// Example: with methods [main, helper], i is 0 when main is found, and 1 < 2, so the
			// type is flagged. With [helper, main], main is last and nothing is reported.
			for (int i = 0; i < methods.length; i++)
			{
				if (RulesUtil.isMain(methods[i].resolveBinding()))
				{
					// A main that is the last method is allowed, and the scan goes on to the next
					// method.
					if ((i + 1) < methods.length)
					{
						// Returns at the first main that has a later method, so each type gets at
						// most one error.
						node.setAttribute("ERROR",methods[i].getName());
						return TRUE;
					}
				}
			}
			return FALSE;	
		}
	}

	private final class MainError implements IJavaErrorDisplay {
		/**
		 * @see com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay#getErrors(java.util.List, com.ellelia.jtest.standards.rules.framework.java.Node)
		 */
		public List<IJtestError> getErrors(
			List<IXASTNode> javanodes, 
			Node<IXASTNode, IXCompilationUnit> node)
		{
			IXSimpleName main = (IXSimpleName)node.getAttribute("ERROR");
			List<JtestError> errors = new ArrayList<JtestError>();
			// With no stored name, an empty list is converted and returned instead of an error.
			if (main != null) 
			{
				JtestError error = new JtestError(getPosition(main),
					getErrorMessage(1));
				errors.add(error);
			}
			return toJtestErrorArray(errors);
		}
	}		
}
