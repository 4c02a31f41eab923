/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.configuration.preferences;

/**
 * How much the flow analysis logs. This stand-in has no verbose-logging setting: a failure is
 * logged by its message.
 */
public final class FALoggingOptions {

  public static final FALoggingOptions INSTANCE = new FALoggingOptions();

  private FALoggingOptions() {
  }

  public boolean isDebugVerboseLogging() {
    return false;
  }
}
