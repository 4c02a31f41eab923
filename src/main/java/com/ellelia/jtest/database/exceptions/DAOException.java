package com.ellelia.jtest.database.exceptions;

/**
 * Checked failure of a data access object: a DAO that cannot be made, or a JDBC error behind a
 * facade call.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	public DAOException(String sMessage, Throwable cause) {
		super(sMessage, cause);
	}

	public DAOException(Throwable cause) {
		super(cause);
	}
}
