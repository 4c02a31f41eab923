package com.ellelia.jtest.parser.api.exception;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;

/**
 * Unchecked, so binding resolution can raise it without declaring it.
 */
public class UnknownBindingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     * Thrown when binding of any type is unknown.
     * </p>
     * 
     */
    public UnknownBindingException(String mesg) {
        super(mesg);
    }

    /**
     * <p>
     * Thrown when binding of any type is unknown.
     * </p>
     * 
     */
    public UnknownBindingException(String sMessage, Throwable t) {
        super(sMessage, t);
    }

    /**
     * <p>
     * Thrown when binding of any type is unknown.
     * </p>
     * 
     * @param binding_type constant value indicating detail on type of binding.
     * @param resource file with wrong binding.
     */
    public UnknownBindingException(int binding_type, IFile resource) {
        super(getErrorMessage(binding_type, resource));
    }

    /**
     * Binding kinds PACKAGE, TYPE, VARIABLE and METHOD add a word after "Unknown binding"; any
     * other value adds nothing. For example, kind TYPE gives "Unknown binding of type in file "
     * followed by the absolute path.
     */
    private static String getErrorMessage(int binding_type, IFile resource) {
        StringBuilder ex_message = new StringBuilder("Unknown binding");
        switch (binding_type) {
            case IXBinding.PACKAGE:
                ex_message.append(" of package");
                break;
            case IXBinding.TYPE:
                ex_message.append(" of type");
                break;
            case IXBinding.VARIABLE:
                ex_message.append(" of variable");
                break;
            case IXBinding.METHOD:
                ex_message.append(" of method");
                break;
            default:
                break;
        }
        // resource and its underlying file must be non-null here, because the absolute path is
        // always appended.
        ex_message.append(" in file ").append(resource.getResource().getAbsolutePath());
        return ex_message.toString();
    }
}
