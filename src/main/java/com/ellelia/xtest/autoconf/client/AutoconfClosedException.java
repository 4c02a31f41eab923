package com.ellelia.xtest.autoconf.client;

/**
 * This indicates that the Autoconf client has been closed.
 */
public class AutoconfClosedException extends Exception
{

  private static final long serialVersionUID = -2771190930080333747L;

  /**
   * Thrown by the manager when its default client reports itself closed.
   */
  public AutoconfClosedException( String sMsg ) {
    super( sMsg );
  }
}
