package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXOperator;

import java.util.Objects;

/**
 * I hold specific binary operation sequence of signs in text, e.g. ==, &&, *=, >>, >>> etc. when analyzed by a parser.
 */
public class XOperator extends XSymbol implements IXOperator
{
	/**
	 * True if I am a conditional operator: <code>&& ||</code>.
	 */
	private boolean _bIsConditionalOperator;

	/**
	 * Lazy initialization for me happened.
	 */
	private boolean _bSetConditionalOperator;

	/**
	 * True if I am a comparison operator: <code>< <= > >= == !=</code>
	 */
	private boolean _bIsComparsionOperator;

	/**
	 * Instantiates me with another node in a change of me.
	 * 
	 * @param xast
	 *            XAST implementation this node part of
	 * @param parent
	 *            the parent XASTNode of this node is to report about a parser error in customized XAST
	 * @param xnode_location
	 *            XNodeLocation of all XNodes
	 * @param is_set_init_valid
	 *            true for a valid initialization and false otherwise
	 */
	public XOperator(IXAST xast, XASTNode parent, XNodeLocation xnode_location, boolean is_set_init_valid)
	{
		super(xast, parent, xnode_location, is_set_init_valid);
	}

	@Override
	public int getNodeType()
	{
		return -112;
	}

	/**
	 * Lazily checks whether my symbol is <code>&&</code> or <code>||</code>.
	 */
	public final boolean isConditionalOperator()
	{
		// Computed once, so the symbol is expected not to change after the first call.
		if (!_bSetConditionalOperator)
		{
			_bSetConditionalOperator = true;
			_bIsConditionalOperator = getSymbol().equals(IXInfixExpression.Operator.CONDITIONAL_AND.toString()) || getSymbol().equals(IXInfixExpression.Operator.CONDITIONAL_OR.toString());
		}

		return _bIsConditionalOperator;
	}

	/**
	 * Equal to any non-null object whose string form is my symbol.
	 */
	@Override
	public final boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}

		// Compares the symbol with o.toString(), so a matching String or
		// IXInfixExpression.Operator also counts as equal.
		return getSymbol().equals(o.toString());
	}

	/**
	 * Hashes by my symbol.
	 */
	@Override
	public final int hashCode()
	{
		// Hashes only the symbol, matching equals between two operators. A null symbol hashes to
		// 0.
		return Objects.hashCode(getSymbol());
	}

	/**
	 * Visits only this node.
	 */
	@Override
	protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type)
	{
		visitor.visit(this);
		visitor.endVisit(this);
	}

	/**
	 * @see com.ellelia.jtest.parser.java.xast.XNode#parse0(XJavaResolver, RecordPosition)
	 */
	@Override
	protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position)
	{
		// Nothing is consumed here. The call is traced and the position comes back unchanged.
		traceAccessToRemovedMethod();
		return current_position;
	}

	private boolean _bIsComparsionOperatorSet = false;

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXOperator#isComparisonOperator()
	 */
	public final boolean isComparisonOperator()
	{
		// Same one-time lazy check as isConditionalOperator, covering the six comparison symbols.
		if (!_bIsComparsionOperatorSet)
		{
			_bIsComparsionOperatorSet = true;
			_bIsComparsionOperator = getSymbol().equals(IXInfixExpression.Operator.LESS.toString()) || getSymbol().equals(IXInfixExpression.Operator.GREATER.toString()) || getSymbol().equals(IXInfixExpression.Operator.LESS_EQUALS.toString()) || getSymbol().equals(IXInfixExpression.Operator.GREATER_EQUALS.toString()) || getSymbol().equals(IXInfixExpression.Operator.EQUALS.toString()) || getSymbol().equals(IXInfixExpression.Operator.NOT_EQUALS.toString());
		}
		return _bIsComparsionOperator;
	}
}
