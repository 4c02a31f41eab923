/*
 * Holds the environment variable name "JTEST_HOME", the executable name and the process exit
 * codes.
 */
package com.ellelia.jtest.controller.api;

/**
 * Constants for the controller.
 *
 */
public interface IConstants {

  public static final String JTEST_HOME_ENV       = "JTEST_HOME";
  public static final String JTEST_EXEC_FILE      = "jtestcli";

  public static final int    EXIT_CODE_OK                 = 0;
  public static final int    EXIT_CODE_OTHER_VIOLATION    = 1;
  /**
   * Codes 1, 2, 4 and 8 each set one bit, so any mix ORs to a distinct value from 1 to 15, for
   * example 2 | 4 = 6. That range stays below the fixed codes 130 to 135.
   */
  public static final int    EXIT_CODE_STATIC_VIOLATION   = EXIT_CODE_OTHER_VIOLATION << 1; //2
  public static final int    EXIT_CODE_EXECUTION_VIOLATION   = EXIT_CODE_STATIC_VIOLATION << 1; //4
  public static final int    CODE_REVIEW_VIOLATION         = EXIT_CODE_EXECUTION_VIOLATION << 1; //8

  public static final int    EXIT_CODE_BAD_COMMAND_LINE     = 130;
  public static final int    EXIT_CODE_133                  = 133;
  public static final int    EXIT_CODE_NOT_LICENSED         = 134;
  public static final int    EXIT_CODE_INTERNAL_EXCEPTION   = 135;

}
