/*
 * Checked exception built from a message, a cause, or both, each passed unchanged to the matching
 * Exception constructor.
 */
package com.ellelia.jtest.execution.unittests.exceptions;

public class CannotFoundSourceFilesException extends Exception {

    private static final long serialVersionUID = 1L;

    public CannotFoundSourceFilesException(String msg) {
        super(msg);
    }

    public CannotFoundSourceFilesException(Throwable err) {
        super(err);
    }

    public CannotFoundSourceFilesException(String msg, Throwable err) {
        super(msg, err);
    }
}
