/*
 * Number literal expression giving its token text, the text with a leading prefix operator, and
 * typed checks and getters for short, byte, int, long and double values, plus binary and hex
 * flags.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXNumberLiteral extends IXExpression
{
	String getToken();
	String getNumberLiteralIncludePrefixOperator();
	IXExpression getRealNumberLiteralNode();
	String toRealNumberValue();
	boolean isShortValue();
	short getShortValue();
	boolean isByteValue();
	byte getByteValue();
	boolean isIntegerValue();
	int getIntegerValue();
	boolean isLongValue();
	long getLongValue();
	boolean isFloatValue();
	boolean isDoubleValue();
	double getDoubleValue();
	boolean isBinary();
	boolean isHex();
}
