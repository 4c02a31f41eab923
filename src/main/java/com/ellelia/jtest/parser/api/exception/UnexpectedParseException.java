package com.ellelia.jtest.parser.api.exception;

/**
 * Unchecked, so parse code can raise it from any depth without declaring it. Both the message and
 * the cause are optional, depending on the constructor.
 */
public class UnexpectedParseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates an unexpected parse exception.
     * <p>
     * 
     * @param compile_error string with details about error
     */
    public UnexpectedParseException(String compile_error) {
        // Only the given text is kept; no cause is attached.
        super(compile_error);
    }

    /**
     * Creates an unexpected parse exception.
     * <p>
     * 
     * @param message string with details about error
     * @param cause original instance of <tt>Throwable</tt> that caused trouble
     */
    public UnexpectedParseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an unexpected parse exception with no details.
     * <p>
     * 
     * @param cause original instance of <tt>Throwable</tt> that caused trouble
     */
    public UnexpectedParseException(Throwable cause) {
        super(cause);
    }
}
