/*
 * Holds localized analyzer strings; the static block passes the class to NLS.initMessages when the
 * class is first initialized.
 */
package com.ellelia.jtest.execution.unittests.xmls.analyzers;

import com.ellelia.xtest.common.nls.NLS;

/**
 * This class defines message strings.
 * 
 */
public final class Messages extends NLS
{
  
  private Messages() {
    // hidden
  }

  public static String       ANALYZER_NAME;
  
  public static String ANALYZER_SHORT_NAME;
  
  public static String    ANALYSIS_NOT_LICENSED;

  
  // Initialize messages.
  static {
    NLS.initMessages(Messages.class);
  }
}
