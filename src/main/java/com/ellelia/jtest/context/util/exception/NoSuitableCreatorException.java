/*
 * FileCreatorException subtype that carries only a message. ContextFileFilter catches it through
 * the base type and skips the file.
 */
package com.ellelia.jtest.context.util.exception;

public class NoSuitableCreatorException extends FileCreatorException{

    private static final long serialVersionUID = 1L;
    public NoSuitableCreatorException(String sMessage) {
        super(sMessage);
    }

}
