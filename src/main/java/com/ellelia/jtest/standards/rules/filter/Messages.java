package com.ellelia.jtest.standards.rules.filter;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Messages have translations in NLS file
 */
public class Messages extends NLS {
  static {
    // Fills the public static String fields from the NLS translations when the class loads.
    initMessages(Messages.class);
  }

  private Messages() { }

  public static String TOKENS_MISMATCH_FILTER_NAME;

  @SuppressWarnings( "unused" ) // make sure there is coverage workaround
  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
