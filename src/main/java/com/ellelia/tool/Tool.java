package com.ellelia.tool;

/**
 * Something applied to each input of a batch.
 */
public interface Tool {

  /**
   * @return whether the tool took the input
   */
  boolean apply(ToolUsable usable, BatchContext bc) throws InterruptedException;
}
