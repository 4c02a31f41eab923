/*
 * Flags local variable declaration statements that do not sit at the start of their enclosing
 * block. VariableChecker looks at each declaration statement's parent. Inside a block, the
 * declaration passes only if it belongs to the unbroken run of declaration statements that opens
 * the block. Declarations directly in a for header pass, and any other parent is flagged.
 * VariableError then reports each declared name in the flagged statement.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Declare variables at the beginning of a block.
 * 
 */
public final class PDBB
	extends JavaRule
{	
	private final static int[] NODE_TYPES = 
		new int[]{ IXASTNode.VARIABLE_DECLARATION_STATEMENT };
	
	/**
	 * Constructor 
	 * @param ruleTemplate a rule template
	 */
	public PDBB(
		JtestRuleTemplate ruleTemplate)
	{
		super( ruleTemplate );
	}
	
	protected void build(
		final Node head_node)
	{
		head_node.setNodeChecker(new VariableChecker());
		head_node.setErrorDisplay(new VariableError());
	}

	protected int[] getHeadNodeTypes()
	{
		return NODE_TYPES;
	}

	private final class VariableError implements IJavaErrorDisplay {
		/**
		 * @see com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay#getErrors(java.util.List, com.ellelia.jtest.standards.rules.framework.java.Node)
		 */
		public List<IJtestError> getErrors(
			List<IXASTNode> javanodes, 
			Node<IXASTNode, IXCompilationUnit> node)
		{
			IXVariableDeclarationStatement vars =
				(IXVariableDeclarationStatement)node.getCurrentJavaNode();
			List<JtestError> errors = new ArrayList<JtestError>();
			List<IXVariableDeclarationFragment> frags = vars.fragments();
				
			// One error per fragment, so int x, y; gives two errors, each placed at the variable's
			// name and carrying its identifier in message 1.
			for (IXVariableDeclarationFragment frag : frags) 
			{
				IXSimpleName name = frag.getName();
				JtestError error = new JtestError(getPosition(name),
					getErrorMessage(1, name.getIdentifier()));
				errors.add(error);
			}
			return toJtestErrorArray(errors);
		}
	}

	private final static class VariableChecker implements IJavaNodeChecker {
		/**
		 * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
		 */
		public CheckType.CType check(
			Node node,
			IXASTNode javanode)
		{
			IXVariableDeclarationStatement decl_node = 
				(IXVariableDeclarationStatement) javanode;

			// The parent's node type alone decides which branch applies.
			IXASTNode parent_node = decl_node.getParent();

        	switch (parent_node.getNodeType()) {
			case IXASTNode.BLOCK: // block: { int i = 42; i=i++; }
				boolean result = isBeginningOfBlock(
					(IXBlock)parent_node, decl_node);
				if (result == true)
				{
					return FALSE;
				}
				return TRUE;
			
			case IXASTNode.FOR_STATEMENT: // for statement: for (int i=0; ...)
				 return FALSE;
					
			// Any parent other than a block or a for statement is flagged without further checks.
			default: return TRUE;	
	   	}
		}


		private static boolean isBeginningOfBlock(
			IXBlock block_node, 
			IXASTNode decl_node) 
		{
			// Scans the block in order while statements are declarations. For example, in { int a;
			// int b; foo(); int c; } the scan finds a and b, but it stops at foo(), so c is
			// flagged.
			List<IXStatement> statements = block_node.statements();
			Iterator iterator = statements.iterator();	
			while (iterator.hasNext()) {
				IXStatement node = (IXStatement) iterator.next();
				if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT) {
					// Matches with equals against the statement being checked; earlier declaration
					// statements are simply passed over.
					if (decl_node.equals(node))
						return true;
				} else
					return false;
			}
			// Reached only when the statement is not found among the block's statements, which
			// makes check flag it.
			return false;
		}
	}
}
