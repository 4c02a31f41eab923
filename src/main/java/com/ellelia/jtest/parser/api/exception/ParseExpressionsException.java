package com.ellelia.jtest.parser.api.exception;

/**
 * Thrown when expressions cannot be parsed.
 */

public class ParseExpressionsException extends Exception {
    /**
     * Checked, so every caller of expression parsing must handle or declare it. The serial id is
     * fixed; keep it unchanged for serialized compatibility.
     */
    private static final long serialVersionUID = 6032504279930223598L;

    /**
     * Constructs a <code>ParseExpressionsException</code> with the
     * specified detail message.
     * 
     * @param message the detail message
     */
    public ParseExpressionsException(String message) {
        super(message);
    }

    /**
     * Creates a <code>ParseExpressionsException</code> with the
     * specified cause and a detail message of
     * <code>(cause==null ? null : cause.toString())<code> (which
     * typically contains the class and detail message of
     * <code>cause<code>).
     * 
     * @param cause the <code>Throwable</code> object that caused this
     * ParseExpressionsException to be thrown.
     */
    public ParseExpressionsException(Throwable cause) {
        // The detail message is derived from the cause, so wrapping a cause with a null message
        // still yields readable text.
        super(cause);
    }

    /**
     * Constructs a <code>ParseExpressionsException</code> with the
     * specified detail message and a cause.
     * 
     * @param message the detail message
     * @param cause the cause
     */
    public ParseExpressionsException(String message, Throwable cause) {
        super(message, cause);
    }
}
