package com.ellelia.jtest.standards.checkers.prop.internal.osgi;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Provides externalized constants for the properties rules analyzer.
 */
public final class Messages extends NLS {

  static {
    // initialize resource bundle
    NLS.initMessages(Messages.class);
  }

  /**
   * Holds constants only and is never instantiated.
   */
  private Messages() {}

  // Analyzer messages --------------------------------------------------------

  public static String ANALYZER_NAME;

  /**
   * Read by PropsAnalyzerInfo for the analyzer's name and short name.
   */
  public static String ANALYZER_SHORT_NAME;

  /*
   * Unique object kept as a coverage workaround.
   */
  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
