/*
 * Holds the localized titles and messages for this package's setup problems; initMessages fills
 * the public fields when the class is first loaded, before any problem reads them.
 */
package com.ellelia.jtest.execution.unittests.xmls.results;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS{

  public static String JUNIT_WAS_NOT_ABLE;
  public static String CANNOT_FOUND_SOURCE_FILES;
  public static String CANNOT_FOUND_IN_EXPECTED_DIRECTORY;
  public static String JUNIT_TEST_INFO_DATA_DOES_NOT_EXIST_PROBLEM_TITLE;
  public static String JUNIT_TEST_INFO_DATA_AGENT_HASNOT_BEEN_USED_TITLE;
  public static String JUNIT_TEST_INFO_DATA_AGENT_HASNOT_BEEN_USED_MESSAGE;

  static { initMessages( Messages.class ); }

  private Messages()
  {
  }

}
