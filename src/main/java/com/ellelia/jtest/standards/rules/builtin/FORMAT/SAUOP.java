package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.SelfBuildJavaRule;

import java.util.List;

/**
 * This rule checks to make sure that prefix unary operators (and its arguments) have exact number of
 * spaces in between. <P>
 * 
 * Here is a list of all those symbols under this rule:
 * <UL>
 *   <LI>Increment     -- <b>++
 *   <LI>Decrement     -- <b>--
 * </UL>
 * 
 */
public class SAUOP extends SelfBuildJavaRule{
    	
	public static final String NUMBER_SPACES     = "NUMBER_SPACES"; 
	// the number of spaces between the symbol and its argument.
	public static final String SYMBOL_SPACE_AFTER  	  = "SYMBOL_SPACE_AFTER";
	public static final int    DEFAULT_SYMBOL_SPACE_AFTER     = 0;  
	
    private int _numSpaces = 0;  
	private String _symbolSpaceAfter = null;
	    
	/**
	 * Constructor for SAUOP.
	 * @param supportedRuleInfo The base rule information, possibly containing configurable information. 
	 */
	public SAUOP(JtestRuleTemplate supportedRuleInfo) {
		// Head node type PREFIX_EXPRESSION selects the nodes handed to check, which casts them to
		// IXPrefixExpression.
		super(supportedRuleInfo, IXASTNode.PREFIX_EXPRESSION);
	}

	/**
	 * @see SelfBuildJavaRule#check(Node, IXASTNode)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final CheckType.CType check(Node node, IXASTNode java_node)
	{
		// Virtual nodes are never reported.
		if (java_node.isVirtualNode())
		   return ICheckerType.FALSE;

		IXPrefixExpression prefix = (IXPrefixExpression)java_node;

		IXOperator prefix_op = prefix.getXOperator();     
		if( IXPrefixExpression.Operator.INCREMENT.isSameOperator(prefix_op) ||
			IXPrefixExpression.Operator.DECREMENT.isSameOperator(prefix_op) )
		{
			IXExpression operand = prefix.getOperand();
			// The gap is measured only when operator and operand start on the same line; otherwise
			// nothing is reported.
			if (prefix_op.getStartLine() == operand.getStartLine()) 
			{
			    int curr_space_spaces = 0;
				String file_content = prefix.getFileContent();
				
				// Characters strictly between the operator's end and the operand's start are
				// counted. For example, an end of 10 and a start of 12 count only offset 11,
				// giving one character.
				int edge_beg = prefix_op.getEndPosition();
				int edge_end = operand.getStartPosition();
				for (int i = edge_beg + 1; i < edge_end; ++i)  // "edge_beg+1" and not "endIndex"
				{
					char ch = file_content.charAt(i);
					// Any non-whitespace character in the gap ends the check without a report; a
					// tab counts as one space.
					if (!Character.isWhitespace(ch))
					    return ICheckerType.FALSE;
					curr_space_spaces++;
				}
				if (curr_space_spaces != _numSpaces)
					return ICheckerType.TRUE;				    		
			}
		}
		return ICheckerType.FALSE;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final List<IJtestError> getErrors(List<IXASTNode> java_nodes, Node<IXASTNode, IXCompilationUnit> node) {
	
		if (java_nodes.size() > 0)
		{
			IXASTNode java_node = java_nodes.get(0); 
			if (java_node instanceof IXPrefixExpression)
			{
				IXPrefixExpression expr = (IXPrefixExpression)java_node;
				IXOperator operator = expr.getXOperator();
				JtestError error = null; 
				// Zero or one space selects message variant 1, more selects variant 2.
				if(_numSpaces <= 1)
				    error = new JtestError(getPosition(operator), getErrorMessage(1, String.valueOf(_numSpaces), operator.getSymbol()));
				else
					error = new JtestError(getPosition(operator), getErrorMessage(2, String.valueOf(_numSpaces), operator.getSymbol()));
				error.addExtraMarkerAttribute(NUMBER_SPACES, String.valueOf(_numSpaces));
			    return toJtestErrorArray(error);
			}
		}		
		return NO_ERROR;
	}  
	
	private void setSpaces()
	{
		// Reset on every build, so a missing or unparsable setting means zero spaces, not the
		// previous value.
		_numSpaces = 0;
		String value = _symbolSpaceAfter;
		if (value != null)
		{
			value = value.trim();
			try {
				_numSpaces = Integer.parseInt(value);
			} catch (Exception e) { }
		}
	}
	
	/**
	 * @see SelfBuildJavaRule#build(Node)
	 */
	@Override
	protected void build(Node headNode) {
		_symbolSpaceAfter = getStringStoreValue(SYMBOL_SPACE_AFTER);
		// Parses the string just read, so the read must come first.
		setSpaces();
		super.build(headNode);
	}
	

} // end of class
