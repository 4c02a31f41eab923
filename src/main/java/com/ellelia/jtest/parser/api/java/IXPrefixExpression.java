package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

public interface IXPrefixExpression extends IXAfixExpression
{
	Operator getOperator();
	IXOperator getXOperator();
	IXExpression getOperand();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();

	/**
	 * The operators of this expression, named as in JDT; toString() gives the source symbol.
	 */
	enum Operator implements IAfixOperator
	{
		INCREMENT("++"),
		DECREMENT("--"),
		PLUS("+"),
		MINUS("-"),
		COMPLEMENT("~"),
		NOT("!");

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

		/**
		 * @return true when the operator token has this operator's symbol
		 */
		public boolean isSameOperator(IXOperator operator)
		{
			return operator != null && _symbol.equals(operator.getSymbol());
		}

		@Override
		public boolean IsIncrement()
		{
			return this == INCREMENT;
		}

		@Override
		public boolean IsDecrement()
		{
			return this == DECREMENT;
		}
	}
}
