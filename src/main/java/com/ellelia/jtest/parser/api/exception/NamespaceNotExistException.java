package com.ellelia.jtest.parser.api.exception;

/**
 * The <tt>NamespaceNotExistException</tt> exception thrown when namespace from xml file doesn't exists.
 */
public class NamespaceNotExistException extends Exception {

    /**
     * Checked, so callers must handle a namespace that cannot be found in an XML file. The serial
     * id is fixed; keep it unchanged for serialized compatibility.
     */
    private static final long serialVersionUID = 8143970960046165556L;

    /**
     * Constructs a <code>NamespaceNotExistException</code> with the specified
     * detail message.
     * 
     * @param message the detail message
     */
    public NamespaceNotExistException(String message) {
        super(message);
    }

    /**
     * Creates a <code>NamespaceNotExistException</code> with the specified
     * cause and a detail message of
     * <code>(cause==null ? null : cause.toString())<code> (which
     * typically contains the class and detail message of
     * <code>cause<code>).
     * 
     * @param cause the <code>Throwable</code> object that caused this
     *            NamespaceNotExistException to be thrown.
     */
    public NamespaceNotExistException(Throwable cause) {
        // Keeps the checked type while wrapping the lower-level failure that revealed the missing
        // namespace.
        super(cause);
    }

    /**
     * Constructs a <code>NamespaceNotExistException</code> with the specified
     * detail message and a cause.
     * 
     * @param message the detail message
     * @param cause the cause
     */
    public NamespaceNotExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
