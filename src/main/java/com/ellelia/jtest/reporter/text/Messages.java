/*
 * Holds the text reporter's message strings as public static fields that no line in this class
 * assigns directly.
 */
package com.ellelia.jtest.reporter.text;

import com.ellelia.xtest.common.nls.NLS;

public class Messages extends NLS {
  /**
   * Private, so code outside this class cannot create an instance; the fields are read statically.
   */
  private Messages() {
  }

  static {
    // Runs once, when the class is first initialized, before any outside read of the fields below.
    initMessages(Messages.class);
  }

  /**
   * Fields are non-final and unassigned here, so each stays null unless initMessages sets it.
   */
  public static String TextReporter_REDIRECTING_TEXT_REPORT_TO;
  public static String TextReporter_ERROR_OCCURED;
  public static String TextReporter_TEXT_REPORT_AVAILABLE_IN;
  public static String TestReporter_EXECUTED_TEST_CASES;
  public static String TestReporter_PASSED_FAILED_SKIPPED;
  public static String TestReporter_PASSED;
  public static String TestReporter_FAILED;
  public static String TestReporter_SKIPPED;
  public static String TextReporter_COVERAGE;
  public static String TextTeporter_NO_COVERAGE;
  public static String TextReporter_SA_VIOLATIONS;
  public static String TextReporter_UT_VIOLATIONS;
  public static String TextReporter_TOTAL_VIOLATIONS_REPORT_GENERATED;
  public static String TextReporter_REPORT_FORMAT_NOT_CONFIGURED;
}
