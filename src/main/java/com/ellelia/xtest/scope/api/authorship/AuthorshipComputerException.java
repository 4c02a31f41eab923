package com.ellelia.xtest.scope.api.authorship;

/**
 * Thrown when the authorship of a testable input cannot be computed.
 */
public class AuthorshipComputerException extends Exception {

  private static final long serialVersionUID = 1L;

  public AuthorshipComputerException( String sMessage ) {
    super( sMessage );
  }

  public AuthorshipComputerException( String sMessage, Throwable cause ) {
    super( sMessage, cause );
  }
}
