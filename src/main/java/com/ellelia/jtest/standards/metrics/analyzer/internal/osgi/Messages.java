/*
 * Exposes the analyzer's name and short name as static strings, passing the class to
 * NLS.initMessages when it is first initialized.
 */
package com.ellelia.jtest.standards.metrics.analyzer.internal.osgi;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS{

  static {
    NLS.initMessages( Messages.class );
  }

  private Messages() {}

  //
  // Analyzer details
  //
  public static String ANALYZER_NAME;
  public static String ANALYZER_SHORT_NAME;
  
}
