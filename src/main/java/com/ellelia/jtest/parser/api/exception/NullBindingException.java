package com.ellelia.jtest.parser.api.exception;

/**
 * Thrown when binding of @link{IXVariableDeclaration} is null.
 * 
 *
 */
public class NullBindingException extends Exception {

    /**
     * Public so callers can recognise or reuse the text that the no-argument constructor uses.
     */
    public static final String DEFAULT_MESSAGE = "One of the binding is null, skipping.";
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a <code>NullBindingException</code> with the default
     * detail message.
     */
    public NullBindingException() {
        // Only this constructor applies the default text; the other constructors use the given
        // message or derive one from the cause.
        super(DEFAULT_MESSAGE);
    }

    /**
     * Constructs a <code>NullBindingException</code> with the specified
     * detail message.
     *
     * @param message the detail message
     */
    public NullBindingException(String message) {
        super(message);
    }

    /**
     * Creates a <code>NullBindingException</code> with the specified
     * cause and a detail message of
     * <code>(cause==null ? null : cause.toString())<code> (which
     * typically contains the class and detail message of
     * <code>cause<code>).
     *
     * @param cause the <code>Throwable</code> object that caused this
     *            NullBindingException to be thrown.
     */
    public NullBindingException(Throwable cause) {
        // Wrapping the cause keeps the checked type while the original failure stays reachable
        // through getCause().
        super(cause);
    }

    /**
     * Constructs a <code>NullBindingException</code> with the specified
     * detail message and a cause.
     * 
     * @param message the detail message
     * @param cause the cause
     */
    public NullBindingException(String message, Throwable cause) {
        super(message, cause);
    }

}
