package com.ellelia.jtest.common;

/**
 * An analyzer that must be told when the whole analysis of all its inputs is over.
 */
public interface ICompleteAnalyzer
{
  /**
   * Finishes the analyzer's own work once all inputs were analyzed.
   */
  void endAnalyze();

  /**
   * Called once after the last result of the run was taken; ends the analyzer's work.
   */
  default void endCompleteAnalyze()
  {
    endAnalyze();
  }
}
