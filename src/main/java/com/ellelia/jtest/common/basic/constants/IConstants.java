/*
 * Holds the tool's shared constants: the home environment variable, executable and default
 * directory names, process exit codes, and identifiers for test frameworks and test data.
 */
package com.ellelia.jtest.common.basic.constants;

public interface IConstants
{
  String JTEST_HOME_ENV   = "JTEST_HOME";
  String JTEST_EXEC_FILE  = "jtestcli";
  String JTEST_DEFAULT_DIR = ".jtest"; // $NON-NLS-1$

  int EXIT_CODE_OK = 0;
  /**
   * The violation codes 1, 2, 4 and 8 each use a separate bit.
   */
  int EXIT_CODE_OTHER_VIOLATION   = 1;
  int EXIT_CODE_STATIC_VIOLATION  = 2;
  int EXIT_CODE_EXECUTION_VIOLATION = 4;
  int CODE_REVIEW_VIOLATION       = 8;
  /**
   * Error codes start at 128, so they stay apart from the violation bits; 128 + 2 is 130.
   */
  int EXIT_CODE_BAD_COMMAND_LINE  = 128 + 2;
  int EXIT_CODE_EULA_NOT_ACCEPTED = 128 + 5;
  int EXIT_CODE_NOT_LICENSED      = 128 + 6;
  int EXIT_CODE_INTERNAL_EXCEPTION = 128 + 7;

  /**
   * These continue the range after 128 + 7.
   */
  int EXIT_CODE_CONFIGURATION_PROBLEM = 136;
  int ERROR_INPUT_SCOPE = 137;

  String CUCUMBER = "Cucumber";
  String JUNIT_5_ID = "JUnit_5";
  String JUNIT_4_ID = "JUnit_4";
  String TEST_INFO_FILENAME = "utdata";
  String URI_ATTRIBUTE_ID = "[URI]:";
}
