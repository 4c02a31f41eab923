/*
 * Localized detail and summary strings as public static fields, registered with NLS.initMessages
 * by the static initializer.
 */
package com.ellelia.jtest.globals;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Localized messages.
 */
public final class Messages extends NLS {

  static {
    NLS.initMessages(Messages.class);
  }

  private Messages() {/* non-instantiable */}

  public static String SINGLE_DETAIL;

  public static String MULTIPLE_DETAILS;

  public static String SUMMARY_PATTERN;
}
