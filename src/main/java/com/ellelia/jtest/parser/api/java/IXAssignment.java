package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXAssignment extends IXExpression
{
	IXAssignment.Operator getOperator();
	IXOperator getXOperator();
	IXExpression getLeftHandSide();
	IXExpression getRightHandSide();
	INodeLocation getHighlightPosition();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();

	/**
	 * The operators of this expression, named as in JDT; toString() gives the source symbol.
	 */
	enum Operator
	{
		ASSIGN("="),
		PLUS_ASSIGN("+="),
		MINUS_ASSIGN("-="),
		TIMES_ASSIGN("*="),
		DIVIDE_ASSIGN("/="),
		BIT_AND_ASSIGN("&="),
		BIT_OR_ASSIGN("|="),
		BIT_XOR_ASSIGN("^="),
		REMAINDER_ASSIGN("%="),
		LEFT_SHIFT_ASSIGN("<<="),
		RIGHT_SHIFT_SIGNED_ASSIGN(">>="),
		RIGHT_SHIFT_UNSIGNED_ASSIGN(">>>=");

		private final String _symbol;

		Operator(String symbol)
		{
			_symbol = symbol;
		}

		@Override
		public String toString()
		{
			return _symbol;
		}

		/**
		 * @return the operator whose symbol is the given text, or null when none has it
		 */
		public static Operator toOperator(String symbol)
		{
			for (Operator op : values()) {
				if (op._symbol.equals(symbol)) {
					return op;
				}
			}
			return null;
		}
	}
}
