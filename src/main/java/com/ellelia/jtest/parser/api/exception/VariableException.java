/*
 * Checked exception that carries the expression found to be a variable; it sets no message and
 * returns that expression through getVariableName.
 */
package com.ellelia.jtest.parser.api.exception;

import com.ellelia.jtest.parser.api.java.IXExpression;

/**
 * Thrown when expression is a variable.
 * 
 *
 */
public class VariableException extends Exception {
    private static final long serialVersionUID = 1L;

    private final IXExpression _name;

    public VariableException(IXExpression name) {
        super();
        _name = name;
    }

    public final IXExpression getVariableName() {
        return _name;
    }
    
    
}
