/*
 * Declares the package's message strings as public static fields. The static block passes this
 * class to NLS.initMessages when the class first loads, so the fields are set by that call before
 * any other code in the class runs. Other classes read them directly, such as MERGER_NAME for the
 * analyzer info and COULD_NOT_REPORT_COVERAGE for the setup problem.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.xtest.common.nls.NLS;

public final class Messages extends NLS {

  public static String COULD_NOT_REPORT_COVERAGE;
  public static String COULD_NOT_FIND_COVERAGE_FILES;
  public static String NO_COMPILED_CLASSES_FOUND;
  public static String NO_COMPILED_CLASSES_FOUND_FOR_SUBPROJECT;
  public static String ANALYZER_NAME;
  public static String ANALYZER_SHORT_NAME;
  public static String MERGER_NAME;
  public static String MERGER_SHORT_NAME;
  public static String NO_RUNTIME_COVERAGE_DATA_SETUP_PROBLEM;
  public static String NO_STATIC_COVERAGE_XML_SETUP_PROBLEM;
  public static String ANALYSIS_NOT_LICENSED;

  public static String RUNTIME_COVERAGE_PROCESSING;
  public static String LOADING_STATIC_COVERAGE;
  public static String LOADING_RUNTIME_COVERAGE;
  public static String LOADING_RUNTIME_COVERAGE_FILE;
  public static String PROCESSING_RUNTIME_COVERAGE;
  public static String MERGING_COVERAGE_PROBLEM;
  public static String MERGING_COVERAGE_PROBLEM_OOM;

  private Messages() {}

  static {
    NLS.initMessages(Messages.class);
  }

}
