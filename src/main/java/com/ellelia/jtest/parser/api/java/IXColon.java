package com.ellelia.jtest.parser.api.java;

/**
 * Symbol ':'
 */
public interface IXColon extends IXSymbol {
}
