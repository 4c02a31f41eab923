package com.ellelia.jtest.parser.api.java;

/**
 *  Represents postfix and prefix operator like: i++ or ++i.
 */
public interface IXAfixExpression extends IXExpression {

    /**
     * @return Operator - PLUS_PLUS or MINUS_MINUS
     *         Note: prefix and postfix operators can represent both operators
     */
    IAfixOperator getOperator();
}
