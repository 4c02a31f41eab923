/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.precondition.utils;

/**
 * Precondition-mode helpers.
 */
public final class UPrecondition {

  private UPrecondition() {
  }

  /**
   * Whether a precondition output is set for the run. This stand-in has no precondition output
   * writer, so none is.
   */
  public static boolean outputIsDefined() {
    return false;
  }
}
