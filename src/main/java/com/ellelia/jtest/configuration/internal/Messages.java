/*
 * Holds message strings as public static fields, which the static initializer has NLS.initMessages
 * fill when the class is first loaded.
 */
package com.ellelia.jtest.configuration.internal;

import com.ellelia.xtest.common.nls.NLS;

final class
Messages
extends NLS{
  private Messages(){}

  public static String ALL_RULES_ARE_NOT_LICENSED;
  public static String ALL_RULES_ARE_NOT_LICENSED_CONSOLE;
  public static String SOME_RULES_ARE_NOT_LICENSED_CONSOLE;
  public static String FOLLOWING_RULES_ARE_NOT_LICENSED_AND_WERE_NOT_EXECUTED;
  public static String MISSING_DATA_JSON;
  public static String WARN_JTEST_HOME;

  static{
    NLS.initMessages(Messages.class);
  }

}
