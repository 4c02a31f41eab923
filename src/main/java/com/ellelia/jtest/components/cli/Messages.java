package com.ellelia.jtest.components.cli;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Access to resource bundles that contain nls strings.
 */
final class Messages extends NLS {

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
