/*
 * Checked exception for failures while extracting code data, carrying a message and, through the
 * second constructor, the underlying cause.
 */
package com.ellelia.jtest.components.uicli.quickfix;

public class ExtractCodeDataException extends Exception
{

	/**
	 * Default serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public ExtractCodeDataException(String message)
	{
		super(message);
	}

	public ExtractCodeDataException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
