/*
 * Marker interface for an angle bracket symbol that adds no members to IXScopeSymbol.
 */
package com.ellelia.jtest.parser.api.java;

public interface IXAngleBracket extends IXScopeSymbol {
}
