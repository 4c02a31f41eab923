package com.ellelia.xtest.configuration.api;

/**
 * Thrown when a test configuration or the rule descriptions cannot be read.
 */
public class ConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConfigurationException( String sMessage ) {
    super( sMessage );
  }

  public ConfigurationException( String sMessage, Throwable cause ) {
    super( sMessage, cause );
  }
}
