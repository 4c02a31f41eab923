/*
 * Declares three public static String message fields for this package and a private constructor,
 * so the class is never instantiated; a static initializer hands the class to NLS.initMessages.
 */
package com.ellelia.jtest.standards.metrics.analyzer.progress;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Message constants for the subpackage.
 */
final class Messages extends NLS {
  //#########################################################################
  //# Class Initialization
  //#########################################################################

  static {
    // Runs once, when Messages is first used, so any read of a constant below happens after this
    // call.
    NLS.initMessages(Messages.class);
  }

  //#########################################################################
  //# Message Constants
  //#########################################################################
  
  public static String CALCULATED_METRICS_ON_ANALYZED_INPUTS;
  public static String METRICS_FOR_ANALYZED;
  public static String METRIC_FOR_ANALYZED;
  
  //#########################################################################
  //# Hide Constructor
  //#########################################################################

  private Messages(){}
}
