/*
 * Checked base type for failures when creating context files. Its package-private constructor
 * means only code in this package can construct it or subclass it.
 */
package com.ellelia.jtest.context.util.exception;

public class FileCreatorException extends Exception{
    private static final long serialVersionUID = 1L;

    FileCreatorException(String sMessage){
        super(sMessage);
    }
}
