package com.ellelia.xtest.preference.api;

/**
 * Thrown when a preference store cannot be opened or read.
 */
public class PreferenceException extends Exception {

  private static final long serialVersionUID = 1L;

  public PreferenceException( String sMessage ) {
    super( sMessage );
  }

  public PreferenceException( String sMessage, Throwable cause ) {
    super( sMessage, cause );
  }
}
