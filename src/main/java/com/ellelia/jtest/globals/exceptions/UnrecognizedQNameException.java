package com.ellelia.jtest.globals.exceptions;

/**
 * Thrown by the globals queries when a declaration's qualified name cannot be resolved, so the
 * collected global data cannot be looked up for it.
 */
public class UnrecognizedQNameException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnrecognizedQNameException(String sMessage) {
		super(sMessage);
	}
}
