/*
 * Localized analyzer name and short name as public static fields, registered with NLS.initMessages
 * on class load.
 */
package com.ellelia.jtest.globals.ioc.springxml.analyzer;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Localized messages.
 */
public final class Messages extends NLS {

  static {
    NLS.initMessages(Messages.class);
  }

  private Messages() {/* non-instantiable */}

  public static String ANALYZER_NAME;

  public static String ANALYZER_SHORT_NAME;
}
