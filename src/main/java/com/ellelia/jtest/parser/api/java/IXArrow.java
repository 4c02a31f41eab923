package com.ellelia.jtest.parser.api.java;

/**
 * Operator used in SwitchCase and SwitchCaseCases statements.
 */
public interface IXArrow extends IXSymbol {
}
