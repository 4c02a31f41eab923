/*
 * Checked base error for class transformation failures, carrying only a message.
 */
package com.ellelia.jtest.instrumentation.core.api;

public class TransformationException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransformationException(String message) {
		super(message);
	}
}
