package com.ellelia.jtest.controller.api.exceptions;

import com.ellelia.jtest.context.api.exceptions.ContextServiceException;

/**
 * Subclass of ContextServiceException, so methods declaring that type may throw it and handlers
 * catching ContextServiceException also catch this.
 */
public class SetupFileRegistrationException extends ContextServiceException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with a message.
	 * 
	 * @param message
	 *        The exception's message that will be shown to the user.
	 */
	public SetupFileRegistrationException(String message) {
		super(message);
	}

	/**
	 * Creates the exception with a cause.
	 * 
	 * @param cause
	 *        The exception which was thrown.
	 */
	public SetupFileRegistrationException(Throwable cause) {
		super(cause);
	}

	/**
	 * Creates the exception with a message and a cause.
	 * 
	 * @param message
	 *        The exception's message that will be shown to the user.
	 * @param cause
	 *        The exception which was thrown.
	 */
	public SetupFileRegistrationException(String message, Throwable cause) {
		super(message, cause);
	}

}
