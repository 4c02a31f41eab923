package com.ellelia.jtest.parser.api.java;

/**
 * Kind of a '++' or '--' operator; whether it is prefix or postfix is not part of this type.
 */
public interface IAfixOperator {

    /**
     * @return true if operator is an increment operator, false otherwise
     *         Note: prefix and postfix operators can represent both operators
     */
    boolean IsIncrement();

    /**
     * @return true if operator is an decrement operator, false otherwise
     *         Note: prefix and postfix operators can represent both operators
     */
    boolean IsDecrement();
}
