package com.ellelia.jtest.database.exceptions;

/**
 * Unchecked misuse of a data access object, such as a missing session or a nested transaction.
 */
public class DAORuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DAORuntimeException(String sMessage) {
		super(sMessage);
	}
}
