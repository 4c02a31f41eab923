/*
 * Checked exception whose three constructors pass a message, a cause, or both straight to
 * Exception, so callers must catch or declare it.
 */
package com.ellelia.jtest.data.api;

public class JsonFileCreationException extends java.lang.Exception {
  
	private static final long serialVersionUID = -4171010235711832854L;

	public JsonFileCreationException(String message) {
	      super(message);
	   }

	   public JsonFileCreationException(Throwable cause) {
	      super(cause);
	   }

	   public JsonFileCreationException(String message, Throwable cause) {
	      super(message, cause);
	   }
}
