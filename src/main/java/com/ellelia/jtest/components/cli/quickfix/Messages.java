package com.ellelia.jtest.components.cli.quickfix;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Access to resource bundles that contain nls strings.
 */
final class Messages extends NLS {

  /**
   * Filled from the resource bundle when the class loads, and used as the post-processor name.
   */
  public static String POSTPROCESSOR_NAME;

  static {
    // initialize resource bundle
    NLS.initMessages(Messages.class);
  }

  /**
   * Only static access is intended, so the class cannot be instantiated.
   */
  private Messages() {
  }
}
