package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;

import org.eclipse.jdt.core.dom.NumberLiteral;

/**
 * I represent mathematical numbers mixedly with various type casts in source code.
 */
public class XNumberLiteral extends XExpression implements ILeaf, ITokenOnLine, IXNumberLiteral, IOperatorAcceptor, IJtestLogger
{
	/**
	 * My numeric value, e.g. a string "10.0" for a float or double literal.
	 * In a case of a hexadecimal literal it is a literal in a hex form minding e.g. a hexadecimal prefix.
	 */
	private String _tokenValue = null;

	/**
	 * Instantiates me with another node in control over me.
	 * 
	 * @param xast
	 *            XAST this node to be part of
	 * @param parent
	 *            the parent XASTNode of this node is to report about a parser error in customized XAST
	 * @param number_literal
	 *            JDT NumberLiteral to which I translate
	 */
	XNumberLiteral(IXAST xast, XASTNode parent, NumberLiteral number_literal)
	{
		super(xast, parent, number_literal);
	}

	/**
	 * @see XASTNode#getNode()
	 */
	public final NumberLiteral getNumberLiteral()
	{
		return (NumberLiteral) super.getASTNode();
	}

	/**
	 * @see IXASTNode#getNodeType()
	 */
	@Override
	public int getNodeType()
	{
		return NUMBER_LITERAL;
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
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#getToken()
	 */
	public final String getToken()
	{
		// The JDT token is read once and cached. All value getters below parse this cached text.
		if (null == _tokenValue)
			_tokenValue = getNumberLiteral().getToken();
		return _tokenValue;
	}

	@Override
	RecordPosition parse1(XJavaResolver resolver, RecordPosition recordposition)
	{
		return recordposition;
	}

	private boolean _isNumberLiteralSet = false;
	private String _numberLiteralToken;

	public final String getNumberLiteralIncludePrefixOperator()
	{
		// Computed once. Later changes to the parent are not reflected in the cached result.
		if (!_isNumberLiteralSet)
		{
			String number = getToken();
			IXASTNode parent = getRidOfParenthesizedExpressionParent();
			if (parent != null)
			{
				if (parent instanceof IXExpression)
				{
					// A PREFIX_EXPRESSION parent is read as a prefix expression, and its operator
					// is put before the token: literal 5 under '-' gives "-5".
					if (parent.getNodeType() == PREFIX_EXPRESSION)
					{
						IXPrefixExpression exp = (IXPrefixExpression) parent;
						number = exp.getOperator().toString() + number;
					}
				}
			}

			_numberLiteralToken = number;
			_isNumberLiteralSet = true;
		}
		return _numberLiteralToken;
	}

	private boolean _isRealNumberLiteralSet = false;
	private IXExpression _realNumberNode;

	public final IXExpression getRealNumberLiteralNode()
	{
		if (!_isRealNumberLiteralSet)
		{
			// The flag is set first and the result defaults to this node. Only a PREFIX_EXPRESSION
			// parent replaces it.
			_isRealNumberLiteralSet = true;
			_realNumberNode = this;

			IXASTNode parent = getRidOfParenthesizedExpressionParent();
			if (parent != null)
			{
				if (parent instanceof IXExpression)
				{
					if (parent.getNodeType() == PREFIX_EXPRESSION)
					{
						_realNumberNode = (IXExpression) parent;
					}
				}
			}
		}
		return _realNumberNode;
	}

	/**
	 * Returns my value as a long, else as a double, else my raw token.
	 */
	public String toRealNumberValue()
	{
		// Tried in order: long, then double, then the raw token. "10L" gives "10" and "1.5f" gives
		// "1.5".
		String number = ""; //$NON-NLS-1$

		try
		{
			long iTmp = getLongValue();
			number = String.valueOf(iTmp);
		}
		catch (Exception e0)
		{
			try
			{
				double dTmp = getDoubleValue();
				number = String.valueOf(dTmp);
			}
			catch (Exception e1)
			{
				debug(e1);
				number = getToken();
			}
		}

		return number;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#isShortValue()
	 */
	public final boolean isShortValue()
	{
		try
		{
			getShortValue();
			return true;
		}
		catch (Exception e)
		{
			debug(e);
		}
		return false;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#getShortValue()
	 */
	public final short getShortValue()
	{
		String value = getToken();
		value = removeUnderscores(value);
		value = convertJdk7BinaryLiterals(value);
		// Short.parseShort reads decimal text only, so a hex or suffixed token throws here and
		// isShortValue returns false.
		return Short.parseShort(value);
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#isByteValue()
	 */
	public final boolean isByteValue()
	{
		try
		{
			getByteValue();
			return true;
		}
		catch (Exception e)
		{
			debug(e);
		}
		return false;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#getByteValue()
	 */
	public final byte getByteValue()
	{
		String value = getToken();
		value = removeUnderscores(value);
		value = convertJdk7BinaryLiterals(value);
		// Like the other getters, underscores and a binary prefix are normalized before parsing.
		return Byte.parseByte(value);
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#isIntegerValue()
	 */
	public final boolean isIntegerValue()
	{
		try
		{
			getIntegerValue();
			return true;
		}
		catch (Exception e)
		{
			debug(e);
		}
		return false;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#getIntegerValue()
	 */
	public final int getIntegerValue()
	{
		String number = getToken();
		number = removeUnderscores(number);
		number = convertJdk7BinaryLiterals(number);

		// Integer.decode reads hex and octal prefixes: "0x1F" gives 31 and "010" gives 8. A
		// trailing 'L' throws NumberFormatException.
		Integer intExp = Integer.decode(number);
		if (intExp != null)
			return intExp;
		throw new java.lang.NumberFormatException("Invalid int value: " + number); //$NON-NLS-1$
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#isLongValue()
	 */
	public final boolean isLongValue()
	{
		// A NumberFormatException is swallowed without logging. Any other exception is logged
		// before false is returned.
		try
		{
			getLongValue();
			return true;
		}
		catch (java.lang.NumberFormatException e)
		{
		}
		catch (Exception e1)
		{
			debug(e1);
		}

		return false;
	}

	private static String getNumberToken(String number)
	{
		// Strips one trailing L, F or D in either case: "10L" gives "10". For a hexadecimal token
		// only L is stripped, since F and D are hex digits there. The token must not be empty.
		String uppernumber = number.toUpperCase();
		int lastIndex = number.length() - 1;
		boolean hex = uppernumber.startsWith("0X"); //$NON-NLS-1$
		if ((uppernumber.charAt(lastIndex) == 'L') || (!hex && ((uppernumber.charAt(lastIndex) == 'F') || (uppernumber.charAt(lastIndex) == 'D'))))
		{
			number = number.substring(0, lastIndex);
		}
		return number;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#getLongValue()
	 */
	public final long getLongValue()
	{
		// Steps run in this order: underscores, binary, suffix, then decode. "1_000L" becomes
		// "1000L", then "1000", then 1000.
		String number = getToken();
		number = removeUnderscores(number);
		number = convertJdk7BinaryLiterals(number);
		number = getNumberToken(number);
		if (number != null)
		{
			Long long_value = Long.decode(number);
			return long_value;
		}
		throw new java.lang.NumberFormatException("Invalid long value: " + getToken()); //$NON-NLS-1$
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#isFloatValue()
	 */
	public boolean isFloatValue()
	{
		try
		{
			getFloatValue();
			return true;
		}
		catch (Exception e1)
		{
			debug(e1);
		}

		return false;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#getFloatValue()
	 */
	public final float getFloatValue()
	{
		String number = getToken();
		number = removeUnderscores(number);
		number = convertJdk7BinaryLiterals(number);
		try
		{
			// The raw text is tried first. If it fails, the suffix is stripped and parsed again:
			// "10L" gives 10.0f.
			return Float.parseFloat(number);
		}
		catch (Exception e)
		{
			debug(e);
			number = getNumberToken(number);
			return Float.parseFloat(number);
		}
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#isDoubleValue()
	 */
	public boolean isDoubleValue()
	{
		try
		{
			getDoubleValue();
			return true;
		}
		catch (Exception e1)
		{
			debug(e1);
		}

		return false;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#getDoubleValue()
	 */
	public final double getDoubleValue()
	{
		String number = getToken();
		number = removeUnderscores(number);
		number = convertJdk7BinaryLiterals(number);
		try
		{
			// The first failure is dropped silently. Only the suffix-stripped retry can throw to
			// the caller.
			return Double.parseDouble(number);
		}
		catch (Exception e)
		{
		}
		number = getNumberToken(number);
		return Double.parseDouble(number);
	}
	
	private final String removeUnderscores(String number) {
		return number.replace("_", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private final static String BINARY_LITERAL_PREFIX = "0b"; //$NON-NLS-1$

	private final String convertJdk7BinaryLiterals(String number)
	{
		// Binary text becomes decimal so decode and parse can read it: "0b101" gives "5". More
		// than 31 significant bits, or a suffix, makes parseInt throw.
		if (number.startsWith(BINARY_LITERAL_PREFIX) || number.startsWith("0B")) //$NON-NLS-1$
		{
			String binaryNumber = number.substring(2, number.length());
			int decimalNumber = Integer.parseInt(binaryNumber, 2);

			return Integer.toString(decimalNumber);
		}
		return number;
	}
	
	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#isBinary()
	 */
	public boolean isBinary() {
		if (!(this.getToken().startsWith("0b") || this.getToken().startsWith("0B"))) //$NON-NLS-1$  //$NON-NLS-2$
			return false;
		return true;
	}

	/**
	 * @see com.ellelia.jtest.parser.api.java.IXNumberLiteral#isHex()
	 */
	public boolean isHex() {
		if (!(this.getToken().startsWith("0x") || this.getToken().startsWith("0X"))) //$NON-NLS-1$  //$NON-NLS-2$
			return false;
		return true;
	}

	/*
	 * @see com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor#setOperator(XOperator)
	 */
	@Override
	public void setOperator(XOperator operator)
	{
		String symbol = operator.getSymbol();
		// The operator is only checked against the start of the token and logged. Nothing is
		// stored either way.
		if (getToken().startsWith(symbol))
		{
			debug(new StringBuilder("Operator: ").append(symbol).append(" consumed").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
			warnTrace(new StringBuilder("Got invalid operator denoted by symbol >").append(symbol).append("<").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
