package com.ellelia.jtest.parser.api.exception;

/**
 * Unchecked, so binding code can throw it without declaring it. It carries at most a message and
 * never a cause.
 */
public class NYIBindingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     * Create empty <tt>NYIBindingException</tt> exception.
     * </p>
     */
    public NYIBindingException() {
        super();
    }

    /**
     * <p>
     * Create <tt>NYIBindingException</tt> exception with string message.
     * </p>
     * 
     * @param message string which contains description of error
     */
    public NYIBindingException(String message) {
        super(message);
    }
}
