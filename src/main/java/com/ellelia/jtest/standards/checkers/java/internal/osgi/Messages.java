package com.ellelia.jtest.standards.checkers.java.internal.osgi;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Message table file of JavaRulesAnalyzer software module.
 */
public final class Messages extends NLS {

  /** Short name of the static analyzer for rules. */
  public static String ANALYZER_SHORT_NAME;

  /** Name of the static analyzer for rules. */
  public static String ANALYZER_NAME;

  //
  // Construction
  // 

  static {
    // Fills the static name fields when the class first loads, before any getter reads them.
    NLS.initMessages(Messages.class);
  }

  private Messages() {}

  @SuppressWarnings("unused")
  private static final Object UNMATCHED_COV_WORKAROUND = new Object();
}
