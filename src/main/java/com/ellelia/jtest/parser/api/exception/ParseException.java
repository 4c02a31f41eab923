package com.ellelia.jtest.parser.api.exception;

/**
 * The <tt>ParseException</tt> exception thrown when a source cannot be parsed, or when a node or
 * declaration asked for cannot be found in the parsed unit.
 */
public class ParseException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public ParseException(String message) {
        super(message);
    }

    /**
     * @param cause the problem met while parsing; its message becomes this exception's message
     */
    public ParseException(Throwable cause) {
        super(cause);
    }
}
