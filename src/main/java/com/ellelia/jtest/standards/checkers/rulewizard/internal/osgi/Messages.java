/*
 * Holds the analyzer's localized names in static fields, which the static initializer fills
 * through the NLS base class when the class first loads.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal.osgi;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS {
  public static String ANALYZER_SHORT_NAME;
  public static String ANALYZER_NAME;

  static {
    initMessages(Messages.class);
  }

  ///////////////////////////////////////////////////////////////////////////

  private Messages() {}
}
