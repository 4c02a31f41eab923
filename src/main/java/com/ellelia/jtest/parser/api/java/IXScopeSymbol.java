/*
 * Symbol that opens or closes a scope and links to its matching counterpart.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXScopeSymbol extends IXSymbol
{
	boolean isOpenScope();
	IXScopeSymbol getCorrespondingOpenScope();
	IXScopeSymbol getCorrespondingCloseScope();
}
