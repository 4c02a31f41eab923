/*
 * Holds the localized labels for test, message and details, filled in by initMessages when the
 * class is first loaded.
 */
package com.ellelia.jtest.execution.unittests.xmls.junit;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS{

  public static String TEST;
  public static String MESSAGE;
  public static String DETAILS;

  static { initMessages( Messages.class ); }

  private Messages()
  {
  }

}
