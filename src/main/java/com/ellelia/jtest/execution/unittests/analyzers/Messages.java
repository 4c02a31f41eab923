package com.ellelia.jtest.execution.unittests.analyzers;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Holds NLS constants for JUnit analyzer.
 */

public final class Messages extends NLS {

  /**
   * Filled from the message bundle by NLS.initMessages when the class loads.
   */
  public static String ANALYZER_NAME;
  public static String ANALYZER_SHORT_NAME;
  public static String ANALYSIS_NOT_LICENSED;

  /* load messages of this class */
  static {
    NLS.initMessages(Messages.class);
  }

  /* prevent instantiation */
  private Messages() {
  }

}
