package com.ellelia.jtest.parser.api.java;

/**
 * Symbol '[' and ']'
 */
public interface IXBracket extends IXScopeSymbol {
}
