package com.ellelia.jtest.parser.api.exception;

/**
 * The <tt>WrongNamespaceException</tt> exception thrown when namespace has some compile errors
 * 
 */
public class WrongNamespaceException extends Exception {

    /**
     * Checked, so callers must handle a namespace that has compile errors. The serial id is fixed;
     * keep it unchanged for serialized compatibility.
     */
    private static final long serialVersionUID = 434800761799416094L;

    /**
     * Constructs a <code>WrongNamespaceException</code> with the specified detail message.
     * 
     * @param message the detail message
     */
    public WrongNamespaceException(String message) {
        super(message);
    }

    /**
     * Creates a <code>WrongNamespaceException</code> with the specified cause and a detail message of <code>(cause==null
     * ? null : cause.toString())<code> (which
     * typically contains the class and detail message of
     * <code>cause<code>).
     * 
     * @param cause the <code>Throwable</code> object that caused this
     *            WrongNamespaceException to be thrown.
     */
    public WrongNamespaceException(Throwable cause) {
        // The message is derived from the cause, keeping the checked type while preserving the
        // original failure.
        super(cause);
    }

    /**
     * Constructs a <code>WrongNamespaceException</code> with the specified detail message and a cause.
     * 
     * @param message the detail message
     * @param cause the cause
     */
    public WrongNamespaceException(String message, Throwable cause) {
        super(message, cause);
    }
}
