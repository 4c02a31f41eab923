/*
 * Holds the localized TEST, MESSAGE and DETAILS labels, loaded by initMessages when the class
 * loads.
 */
package com.ellelia.jtest.execution.unittests.junit;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS {

  public static String TEST;
  public static String MESSAGE;
  public static String DETAILS;

  static {
    initMessages(Messages.class);
  }

  private Messages() {}
}
