package com.ellelia.jtest.parser.api.exception;

/**
 * Thrown when an offset cannot be computed.
 */

public class ComputeOffsetException extends RuntimeException {
    /**
     * Unchecked, so offset failures can propagate without throws clauses. The serial id is fixed;
     * changing it stops instances written with the old id from deserializing.
     */
    private static final long serialVersionUID = 8068371687856639428L;

    /**
     * Constructs a <code>ComputeOffsetException</code> with the specified
     * detail message.
     * 
     * @param message
     *            the detail message
     */
    public ComputeOffsetException(String message) {
        super(message);
    }

    /**
     * Creates a <code>ComputeOffsetException</code> with the specified
     * cause and a detail message of
     * <code>(cause==null ? null : cause.toString())<code> (which
     * typically contains the class and detail message of
     * <code>cause<code>).
     * 
     * @param cause
     *            the <code>Throwable</code> object that caused this
     *            ComputeOffsetException to be thrown.
     */
    public ComputeOffsetException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a <code>ComputeOffsetException</code> with the specified
     * detail message and a cause.
     * 
     * @param message
     *            the detail message
     * @param cause
     *            the cause
     */
    public ComputeOffsetException(String message, Throwable cause) {
        // Use this form when wrapping a lower-level failure so that both the explanation and the
        // original stack trace are kept.
        super(message, cause);
    }
}
