/*
 * Flags postfix ++ and -- expressions whose operand and operator start on one line but are
 * separated by a whitespace gap that differs from the configured count. build reads the
 * SYMBOL_SPACE_BEFORE parameter, parses it into _numSpaces through setSpaces, and registers this
 * object on the head node as both checker and error display. Because check and getErrors read
 * _numSpaces, build must run before either is called. check measures the gap in the file text, and
 * getErrors turns a flagged node into one error placed at the operand.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * This rule checks to make sure that postfix unary operators (and its arguments) have exact number of
 * spaces in between. <P>
 * 
 * Here is a list of all those symbols under this rule:
 * <UL>
 * <LI>Increment -- ++
 * <LI>Decrement -- --
 * </UL>
 * 
 */
public class SBUOP extends AbstractParameterizedRule implements IJavaNodeChecker, IJavaErrorDisplay
{
	public static final String NUMBER_SPACES = "NUMBER_SPACES";

	/**
	 * Head node type POSTFIX_EXPRESSION selects the nodes handed to check, which casts them to
	 * IXPostfixExpression.
	 */
	private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.POSTFIX_EXPRESSION };
	
	// the number of spaces between the symbol and its argument.
	public static final String SYMBOL_SPACE_BEFORE = "SYMBOL_SPACE_BEFORE";
	public static final int DEFAULT_SYMBOL_SPACE_BEFORE = 0;

	/**
	 * Overwritten by setSpaces during build, which leaves 0 when the parameter is missing or is
	 * not an integer.
	 */
	private int _numSpaces = DEFAULT_SYMBOL_SPACE_BEFORE;
	private String _symbolSpaceBefore = null;


	public SBUOP(JtestRuleTemplate supportedRuleInfo)
	{
		super(supportedRuleInfo);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final CheckType.CType check(Node node, IXASTNode java_node)
	{

		IXPostfixExpression postfix = (IXPostfixExpression) java_node;

		IXOperator postfix_op = postfix.getXOperator();
		IXExpression operand = postfix.getOperand();
		// The gap is measured only when operand and operator start on the same line; any other
		// layout yields no violation.
		if (postfix_op.getStartLine() == operand.getStartLine())
		{
			int curr_space_spaces = 0;
			String file_content = postfix.getFileContent();

			int edge_beg = operand.getEndPosition();
			int edge_end = postfix_op.getStartPosition();
			// The scan treats the operand's end position as its last character and stops before
			// the operator, so in "i  ++" with the operand at 0 and the operator at 3, positions 1
			// and 2 are counted, giving 2.
			for (int i = edge_beg + 1; i < edge_end; ++ i)
			{
				char ch = file_content.charAt(i);
				// Any non-whitespace between them, such as a comment, ends the check with no
				// violation rather than a count.
				if (!Character.isWhitespace(ch))
					return ICheckerType.FALSE;
				curr_space_spaces++;
			}
			if (curr_space_spaces != _numSpaces)
				return ICheckerType.TRUE;
		}
		
		return ICheckerType.FALSE;	
	}

	@Override
	@SuppressWarnings("unchecked")
	public final List<IJtestError> getErrors(List<IXASTNode> java_nodes, Node<IXASTNode, IXCompilationUnit> node)
	{
		if (java_nodes.size() > 0)
		{
			IXASTNode java_node = java_nodes.get(0);
			if (java_node instanceof IXPostfixExpression)
			{
				IXPostfixExpression expr = (IXPostfixExpression) java_node;
				IXExpression child = expr.getOperand();
				IXOperator operator = expr.getXOperator();
				JtestError error = null;
				// Message 1 covers configured counts up to 1 and message 2 larger counts; both
				// receive the count and the operator symbol.
				if(_numSpaces <= 1)
				    error = new JtestError(getPosition(child), getErrorMessage(1, String.valueOf(_numSpaces), operator.getSymbol()));
				else
					error = new JtestError(getPosition(child), getErrorMessage(2, String.valueOf(_numSpaces), operator.getSymbol()));
				error.addExtraMarkerAttribute(NUMBER_SPACES, String.valueOf(_numSpaces));
				return toJtestErrorArray(error);
			}
		}
		return NO_ERROR;
	}

	private void setSpaces()
	{
		_numSpaces = 0;
		String value = _symbolSpaceBefore;
		if (value != null)
		{
			// Surrounding blanks are trimmed, so " 2 " parses as 2; a parse failure keeps the 0
			// set above.
			value = value.trim();
			try
			{
				_numSpaces = Integer.parseInt(value);
			} catch (Exception e) { }
		}
	}
	
	/*
	 * @see AbstractParameterizedRule#build(Node)
	 */
	@Override
	protected void build(Node headNode)
	{
		_symbolSpaceBefore = getStringStoreValue(SYMBOL_SPACE_BEFORE);
		setSpaces();
		// Registering this instance is what makes the framework route head nodes to check and
		// their errors to getErrors.
		headNode.setNodeChecker(this);
		headNode.setErrorDisplay(this);
	}

	/*
	 * @see AbstractParameterizedRule#getHeadNodeTypes()
	 */
	@Override
	protected int[] getHeadNodeTypes()
	{
		return HEAD_NODE_TYPES;
	}

} // end of class
