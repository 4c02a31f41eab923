package com.ellelia.jtest.parser.api.exception;

import com.ellelia.jtest.parser.api.java.IXExpression;

/**
 * Thrown when @link{IXExpression}'s value cannot be resolved.
 *
 */
public class ValueCannotBeResolvedException extends Exception {
    private static final long serialVersionUID = 1L;

    private final IXExpression _expr;

    /**
     * Creates exception for a given @link{IXExpression}.
     * 
     * @param expr XExpression for which value cannot be resolved.
     */
    public ValueCannotBeResolvedException(IXExpression expr) {
        super();
        _expr = expr;
    }

    /**
     * No message is passed to super, so the text is built on every call from the expression's
     * toString.
     */
    @Override
    public String getMessage() {
        
        return new StringBuilder("XExpression: ")
            .append(_expr.toString())
            .append(" cannot be resolved.")
            .toString();
    }
}
