package com.ellelia.jtest.util.postprocessor;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Utility class which provides a bridge to localized messages.
 * 
 */
final class Messages extends NLS {

  public static String POSTPROCESSOR_DISABLED_NO_LICENSE__FORMAT;

  // Initialize messages.
  static {
    // Fills the static message fields when the class loads. The format takes one argument, the
    // processor name.
    NLS.initMessages( Messages.class );
  }

  private Messages()
  {
  }
}
