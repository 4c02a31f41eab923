package com.ellelia.jtest.parser.api.exception;

/**
 * The <tt>SourceUnavailableException</tt> exception is thrown to indicate that source code of file is not
 * available.
 * 
 */
public class SourceUnavailableException extends Exception {
    /**
     * Checked, so callers must decide what to do when a file's source cannot be read. The serial
     * id value also appears in XASTNodesProviderUnavailableException; ids are per class, so this
     * has no effect.
     */
    private static final long serialVersionUID = 1178968613525184838L;

    /**
     * <p>
     * Creates an exception for given message.
     * </p>
     * 
     * @param message string with description of situation when exception occurs
     */
    public SourceUnavailableException(String message) {
        super(message);
    }

    /**
     * <p>
     * Creates an exception for given cause of exception.
     * </p>
     * 
     * @param cause <tt>Throwable</tt> instance.
     */
    public SourceUnavailableException(Throwable cause) {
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
    public SourceUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
