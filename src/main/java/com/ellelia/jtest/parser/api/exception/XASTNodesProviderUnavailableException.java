package com.ellelia.jtest.parser.api.exception;

/**
 * The <tt>XASTNodesProviderUnavailableException</tt> exception is thrown to indicate that XASTNodesProvider is not
 * available.
 * 
 * 
 */
public class XASTNodesProviderUnavailableException extends Exception {
    /**
     * Checked, so callers must handle a missing provider. The id value matches the one in
     * SourceUnavailableException; ids are per class, so the match has no effect.
     */
    private static final long serialVersionUID = 1178968613525184838L;

    /**
     * <p>
     * Creates an exception for given message.
     * </p>
     * 
     * @param message string with description of situation when exception occurs
     */
    public XASTNodesProviderUnavailableException(String message) {
        super(message);
    }

    /**
     * <p>
     * Creates an exception for given cause of exception.
     * </p>
     * 
     * @param cause <tt>Throwable</tt> instance.
     */
    public XASTNodesProviderUnavailableException(Throwable cause) {
        super(cause);
    }

    /**
     * <p>
     * Creates an exception with message prepared for given cause of exception and string message.
     * </p>
     * 
     * @param message string with description of situation when exception occurs
     * @param cause <tt>Throwable</tt> instance.
     */
    public XASTNodesProviderUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
