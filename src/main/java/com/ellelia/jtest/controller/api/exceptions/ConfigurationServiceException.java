package com.ellelia.jtest.controller.api.exceptions;

/**
 * Checked exception, so every caller must catch or declare it. Pass a message, a cause or both;
 * the message is what the user sees.
 */
public class ConfigurationServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception with a message.
	 * 
	 * @param message
	 *        The exception's message that will be shown to the user.
	 */
	public ConfigurationServiceException(String message) {
		super(message);
	}

	/**
	 * Creates the exception with a cause.
	 * 
	 * @param cause
	 *        The exception which was thrown.
	 */
	public ConfigurationServiceException(Throwable cause) {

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
	public ConfigurationServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
