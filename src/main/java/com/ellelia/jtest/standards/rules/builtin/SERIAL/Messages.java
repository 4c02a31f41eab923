/*
 * Declares the message fields used by NSFSC; its static block passes the class to NLS.initMessages
 * on first load.
 */
package com.ellelia.jtest.standards.rules.builtin.SERIAL;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {

  private Messages(){}

  public static String NSFSC__0__from__1_;
  public static String CHECK_CLASSES;


  static
  {
    NLS.initMessages(Messages.class);
  }

}
