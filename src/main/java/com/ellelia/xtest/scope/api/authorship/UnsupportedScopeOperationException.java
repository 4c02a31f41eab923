package com.ellelia.xtest.scope.api.authorship;

/**
 * Thrown by an authorship computer that cannot answer the asked question.
 */
public class UnsupportedScopeOperationException extends AuthorshipComputerException {

  private static final long serialVersionUID = 1L;

  public UnsupportedScopeOperationException() {
    super( "Unsupported scope operation" );
  }
}
