/*
 * Static message fields for the duplicate-code analyzer, passed to NLS.initMessages once when the
 * class loads.
 */
package com.ellelia.xtest.dupcode.analyzer;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Messages of the duplicate-code analyzer.
 */
public final class Messages extends NLS
{
  public static String ANALYZER_NAME;

  public static String ANALYZER_SHORT_NAME;

  static {
    NLS.initMessages( Messages.class );
  }

  /**
   * Private, so the class is never instantiated and only its static fields are used.
   */
  private Messages()
  {}
}
