package com.ellelia.jtest.instrumentation.core.util;

/**
 * Class that holds information about new instrumentator usage
 */
public class NewInstrumentatorUtil {

  /**
   * System property for new instrumentator
   */
  private static final String JTEST_AGENT_NEWINSTRUMENTATOR = "jtest.agent.newinstrumentator";

  /**
   * System property for revised JUnit runners instrumentation
   */
  private static final String JTEST_INSTRUMENT_JUNIT_RUNNERS = "jtest.agent.instrumentrunners";

  /**
   * Check sys property and return <code>true</code> if new instrumentator should be used
   */
  public static final boolean isNewInstrumentatorEnabled() {
    String sNewInstrumentator = System.getProperty(JTEST_AGENT_NEWINSTRUMENTATOR);
    /* new instrumentator is used by default unless this sysprop is set to false */
    if (sNewInstrumentator != null && sNewInstrumentator.equalsIgnoreCase("false")) //$NON-NLS-1$
      return false;
    return true;
  }

  /**
   * Check sys property and return <code>true</code> if instrumentation of JUnit runners should be
   * applied
   */
  public static final boolean isInstrumentJUnitRunners() {
    String sInstrumentJUnitRunners = System.getProperty(JTEST_INSTRUMENT_JUNIT_RUNNERS);
    /* instrumentation of JUnit runners is used by default unless this sysprop is set to false */
    if (sInstrumentJUnitRunners != null && sInstrumentJUnitRunners.equalsIgnoreCase("false")) //$NON-NLS-1$
      return false;
    return true;
  }
}
