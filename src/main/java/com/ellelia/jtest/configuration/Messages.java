/*
 * Declares a localized message field that the static block hands to NLS.initMessages for filling.
 */
package com.ellelia.jtest.configuration;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {

  public static String        ANALYSIS_SKIPPED_INPUT_DATA_NOT_GIVEN;

  static {
    NLS.initMessages( Messages.class );
  }

  private Messages() {
  }
}
