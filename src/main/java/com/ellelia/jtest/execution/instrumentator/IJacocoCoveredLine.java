package com.ellelia.jtest.execution.instrumentator;

import com.ellelia.jtest.instrumentation.data.runtime.api.ICoveredLine;

/**
 * Extended version of ICoveredLine, which extends it with className information.
 */
public interface IJacocoCoveredLine extends ICoveredLine {
  /**
   * Returns the full class name of the class which the instrumentation ID of the instance belongs to.
   */
  String getClassName();
}
