/*
 * NLS.initMessages fills the public static String fields when the class loads, and the private
 * constructor prevents instances.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {

  private Messages() {
  }

  public static String ADT_Current_time_method_invocation;
  public static String ADT_Date_and_time_object;
  public static String Accessing;
  public static String Setting;

  static {
    // initialize resource bundle
    NLS.initMessages(Messages.class);
  }

}
