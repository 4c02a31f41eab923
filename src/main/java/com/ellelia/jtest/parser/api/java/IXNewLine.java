package com.ellelia.jtest.parser.api.java;

public interface IXNewLine extends IXWhitespaces {
	/**
	 * Codes returned by getStyle: 1 is "\r\n", 2 is "\n" and 3 is "\r". They match isWindow,
	 * isUnix and isMac.
	 */
	public final static int WIN_STYLE = 1;
	public final static int UNIX_STYLE = 2;
	public final static int MAC_STYLE = 3;

	/**
	 * @return the line break style: WIN_STYLE, UNIX_STYLE or MAC_STYLE
	 */
	public int getStyle();
	
	/**
	 * if is windows line break '\r\n'
	 * @return true/false
	 */
	public boolean isWindow();

	/**
	 * if is unix line break '\n'
	 * @return true/false
	 */
	public boolean isUnix();

	/**
	 * if is mac line break '\r'
	 * @return true/false
	 */
	public boolean isMac();
}
