/*
 * Message-only subtype of ContextServiceException, so handlers that catch the base type also catch
 * it.
 */
package com.ellelia.jtest.context.api.exceptions;

public class NoDataProviderException extends ContextServiceException {

  private static final long serialVersionUID = 2960106520481160303L;

  public NoDataProviderException(String sMessage) {
    super(sMessage);
  }

}
