/*
 * Holds the message strings for the simple reporter. The static initializer hands the class to
 * NLS.initMessages before any field can be read. That call is how the public static String fields
 * get their values, since nothing in this class assigns them.
 */
package com.ellelia.jtest.controller.internal.simple.impl;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Message constants used by Simple reporter.
 */
final class Messages extends NLS
{
  static {
    NLS.initMessages(Messages.class);
  }
  /**
   * The private constructor means the class is never instantiated; it is used only through its
   * static fields.
   */
  private Messages() {}

  public static String SimpleReporter_FILES_IN_SCOPE;
  public static String SimpleReporter_RULES_VIOLATED;
  public static String SimpleReporter_METRICS_ENABLED;
  public static String SimpleReporter_METRICS_ENABLED_NONE;
  public static String SimpleReporter_STATIC_ANALYSIS_VIOLATIONS;
  public static String SimpleReporter_SUPPRESSED__VIOLATIONS;
  public static String SimpleReporter_UNIT_TEST_FAILURES;
  public static String SimpleReporter_EXECUTED_TEST_CASES;
  public static String SimpleReporter_INDENTATION_PASSED;
  public static String SimpleReporter_INDENTATION_FAILED;
  public static String SimpleReporter_INDENTATION_INCOMPLETE;
  public static String SimpleReporter_COVERAGE__FORMAT;
  public static String SimpleReporter_COVERAGE_DISABLED;
  public static String SimpleReporter_EXECUTION_TIME;

  /**
   * These two fields sit in the same holder and are filled by the same static initializer as the
   * reporter messages.
   */
  public static String LimitedAmountUpdator_TESTED_FILES_LIMIT_WARN__FORMAT;
  public static String LimitedAmountUpdator_TESTED_FILES_LIMIT_INFO__FORMAT;
}
