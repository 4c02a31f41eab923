/*
 * Localized strings for the post-processor name and the removed-count message, filled in by
 * initMessages when the class loads.
 */
package com.ellelia.jtest.duplremover;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {

  public static String REMOVED_VIOLATIONS;

  public static String POSTPROCESSOR_NAME;

  static {
    initMessages(Messages.class);
  }

  private Messages() {
  }

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
