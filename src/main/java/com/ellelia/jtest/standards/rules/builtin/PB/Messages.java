/*
 * Holds message strings for rules in this package; initMessages runs once when the class loads.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {

  static {
    initMessages( Messages.class );
  }

  public static String DPRAPI_FIELD_LOWER;
  public static String DPRAPI_METHOD_LOWER;
  public static String DPRAPI_CONSTRUCTOR_LOWER;
  public static String FLRC_POSSIBLY;

  private Messages() {
  }
}
