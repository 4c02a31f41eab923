/* Stand-in for the flow-analysis engine's element repository (com.ellelia.xtest.repository), which no part holds. */
package com.ellelia.xtest.repository.impl;

import java.io.IOException;

/**
 * An element cannot be serialized or read back.
 */
public class SerializationException extends IOException {

  private static final long serialVersionUID = 1L;

  public SerializationException( String sMessage ) {
    super( sMessage );
  }
}
