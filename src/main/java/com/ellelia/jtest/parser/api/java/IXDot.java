package com.ellelia.jtest.parser.api.java;

/**
 * Symbol '.'
 */
public interface IXDot extends IXSymbol {
}
