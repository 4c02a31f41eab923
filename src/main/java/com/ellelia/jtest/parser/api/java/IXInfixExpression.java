package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import java.util.List;

public interface IXInfixExpression extends IXExpression
{
	Operator getOperator();
	IXOperator getXOperator();
	List<IXOperator> extendedOperators();
	IXExpression getLeftOperand();
	IXExpression getRightOperand();
	boolean hasExtendedOperands();
	List<IXExpression> extendedOperands();
	IXASTNode getFirstNonWhitespaceToken();
	IXASTNode getLastNonWhitespaceToken();
	List<IXExpression> getAllOperands();
	List<IXOperator> getAllOperators();

	/**
	 * The operators of this expression, named as in JDT; toString() gives the source symbol.
	 */
	enum Operator
	{
		TIMES("*"),
		DIVIDE("/"),
		REMAINDER("%"),
		PLUS("+"),
		MINUS("-"),
		LEFT_SHIFT("<<"),
		RIGHT_SHIFT_SIGNED(">>"),
		RIGHT_SHIFT_UNSIGNED(">>>"),
		LESS("<"),
		GREATER(">"),
		LESS_EQUALS("<="),
		GREATER_EQUALS(">="),
		EQUALS("=="),
		NOT_EQUALS("!="),
		XOR("^"),
		AND("&"),
		OR("|"),
		CONDITIONAL_AND("&&"),
		CONDITIONAL_OR("||");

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

		/**
		 * @return true for ==, !=, <, >, <= and >=
		 */
		public boolean isComparisonOperator()
		{
			return this == EQUALS || this == NOT_EQUALS || this == LESS || this == GREATER
				|| this == LESS_EQUALS || this == GREATER_EQUALS;
		}
	}
}
