package com.ellelia.jtest.execution.unittests.utdata.analyzers;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Localized messages.
 */
public final class Messages extends NLS {
  
  static {
    // The fields below are never assigned in this class; this call at class load is what gives
    // them values.
    NLS.initMessages(Messages.class);
  }

  private Messages() {/* non-instantiable */}

  /** Analyzer name. */
  public static String ANALYZER_NAME;

  /** Analyzer short name. */
  public static String ANALYZER_SHORT_NAME;

  /** Cannot run analysis without coverage analyzer license. */
  public static String ANALYSIS_NOT_LICENSED;
}
