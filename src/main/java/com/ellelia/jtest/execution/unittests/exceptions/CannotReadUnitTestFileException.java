/*
 * Checked exception raised with a message, a cause, or both; every constructor hands its arguments
 * straight to Exception.
 */
package com.ellelia.jtest.execution.unittests.exceptions;

public class CannotReadUnitTestFileException extends Exception {

	private static final long serialVersionUID = -2935095475456916138L;

	public CannotReadUnitTestFileException(String msg) {
		super(msg);
	}

	public CannotReadUnitTestFileException(Throwable err) {
		super(err);
	}

	public CannotReadUnitTestFileException(String msg, Throwable err) {
		super(msg, err);
	}

}
