package com.ellelia.jtest.parser.api.java;

public interface IXPrimitiveType extends IXType
{
	Code getPrimitiveTypeCode();

	/**
	 * The primitive type keywords; toString() gives the keyword.
	 */
	enum Code
	{
		BOOLEAN("boolean"),
		BYTE("byte"),
		CHAR("char"),
		DOUBLE("double"),
		FLOAT("float"),
		INT("int"),
		LONG("long"),
		SHORT("short"),
		VOID("void");

		private final String _keyword;

		Code(String keyword)
		{
			_keyword = keyword;
		}

		@Override
		public String toString()
		{
			return _keyword;
		}

		/**
		 * @return the code of the given keyword, or null when it names no primitive type
		 */
		public static Code toCode(String keyword)
		{
			for (Code code : values()) {
				if (code._keyword.equals(keyword)) {
					return code;
				}
			}
			return null;
		}
	}

	Code BOOLEAN = Code.BOOLEAN;
	Code BYTE = Code.BYTE;
	Code CHAR = Code.CHAR;
	Code DOUBLE = Code.DOUBLE;
	Code FLOAT = Code.FLOAT;
	Code INT = Code.INT;
	Code LONG = Code.LONG;
	Code SHORT = Code.SHORT;
	Code VOID = Code.VOID;
}
