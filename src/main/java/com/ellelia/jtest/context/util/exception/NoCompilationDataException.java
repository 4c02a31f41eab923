/*
 * FileCreatorException subtype that carries only a message. Its public constructor lets code
 * outside this package throw it.
 */
package com.ellelia.jtest.context.util.exception;

public class NoCompilationDataException extends FileCreatorException {

    private static final long serialVersionUID = 1L;
    public NoCompilationDataException(String sMessage) {
        super(sMessage);
    }

}
