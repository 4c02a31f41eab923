/*
 * Test frameworks an instrumentator can target, plus UNRECOGNIZED for anything else.
 */
package shaded.com.parasoft.instrumentation.core.processors.test;

public enum TestFramework {
  JUNIT4, JUNIT3, TEST_NG, UNRECOGNIZED
}
