/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.precondition.io;

import com.ellelia.xtest.flowanalysis.precondition.io.input.IPreconditionInputProvider;

/**
 * Reads the precondition input of the run. This stand-in has no precondition input format: the
 * input it gives is empty, so no precondition rule is made.
 */
public final class PreConditionReader {

  private PreConditionReader() {
  }

  public static IPreconditionInputProvider getPreconditionProvider() {
    return () -> true;
  }
}
