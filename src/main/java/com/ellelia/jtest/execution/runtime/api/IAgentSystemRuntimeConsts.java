package com.ellelia.jtest.execution.runtime.api;

/**
 * Contains system property keys that are used to pass arguments between
 * Agent and Runtime 
 * 
 */
public interface IAgentSystemRuntimeConsts {

  /** Coverage agent will use this property to determine output file for coverage data */
  public static final String DATA_OUT_KEY     = "RUNTIME.JTEST.COVERAGE.OUT";

  /** Coverage agent will use this property to determine output directory for test information data */
  public static final String TEST_INFO_OUT_KEY     = "RUNTIME.JTEST.TEST.INFO.OUT";

  /** Coverage agent will use this property to determine if collecting test info data */
  public static final String SKIP_COLLECTING_TEST_INFO_DATA_KEY = "RUNTIME.JTEST.AGENT.SKIP.COLLECTING.TESTINFO.DATA";

  /** Coverage agent will use this property to determine if enabling coverage collecting **/
  public static final String SKIP_COLLECTING_COVERAGE_KEY = "RUNTIME.JTEST.COVERAGE.SKIP";

  /** Coverage agent will use this property to print unmatched coverage **/
  public static final String PRINT_UNMATCHED_COVERAGE_SYSTEM_PROP = "RUNTIME._PRINT_UNMATCHED_COVERAGE_";
}
