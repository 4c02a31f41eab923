package com.ellelia.jtest.parser.java.xast.acceptors;

import com.ellelia.jtest.parser.java.xast.XComma;

/**
 * Reason - XArgumentList, where list of argument separated by commas.
 * Notice that many commas can be added by method addComma
 */
public interface ICommaAcceptor extends IBaseAcceptor {

	/**
	 * Each call passes a single comma, so a list needs one call per separator.
	 */
	public void addComma( XComma comma );
}
