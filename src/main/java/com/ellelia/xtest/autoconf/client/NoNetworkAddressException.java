package com.ellelia.xtest.autoconf.client;

/**
 * This indicates that there was no network address on which to broadcast.
 */
public final class NoNetworkAddressException extends Exception {

  private static final long serialVersionUID = -2104383952036902708L;

  /** Creates an exception with the given message. */
  public NoNetworkAddressException( String sMsg ) {
    // Raised by AutoconfClient when given a null or empty interface array.
    super( sMsg );
  }
}
