package com.ellelia.jtest.parser.api.java;

/**
 * Symbol '{' and '}'
 */
public interface IXBrace extends IXScopeSymbol {
}
