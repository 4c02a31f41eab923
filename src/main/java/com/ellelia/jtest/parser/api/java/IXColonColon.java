package com.ellelia.jtest.parser.api.java;

/**
 * Symbol '::'
 */
public interface IXColonColon extends IXSymbol {
}
