package com.ellelia.jtest.util;

/**
 * An unexpected failure while running something, carrying its cause.
 */
public class ExecutionException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ExecutionException( Throwable cause ) {
    super( cause );
  }
}
