/*
 * Message format strings for console output; the static block hands this class to NLS.initMessages
 * at class load to set the fields.
 */
package com.ellelia.jtest.context.drivers;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS {

  public static String DIFFERENT_VERSION_NUMBER__FORMAT;
  public static String DIFFERENT_BUILDID__FORMAT;
  public static String UNPARSEABLE_VERSION_NUMBER__FORMAT;
  public static String JAVA_VERSION_PROPERTY_IS_NOT_DECLARED;
  public static String PROJECT_CONTAINS_UNSUPPORTED;

  static {
    NLS.initMessages(Messages.class);
  }

  private Messages() {}
}
