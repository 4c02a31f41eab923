/*
 * Checked exception for context service failures, carrying a message, a wrapped cause, or both.
 */
package com.ellelia.jtest.context.api.exceptions;

public class ContextServiceException extends Exception {

  private static final long serialVersionUID = 7329334107477547715L;

  public ContextServiceException(String sMessage) {
    super(sMessage);
  }

  /**
   * Throwable sets the message to the cause's toString, or to null when the cause is null.
   */
  public ContextServiceException(Throwable cause) {
    super(cause);
  }


  public ContextServiceException(String message, Throwable cause) {
    super(message, cause);
  }
}
