package com.ellelia.jtest.parser.api.java;

/**
 * Symbol ','
 */
public interface IXComma extends IXSymbol {
}
