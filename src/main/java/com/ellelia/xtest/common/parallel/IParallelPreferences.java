package com.ellelia.xtest.common.parallel;

/**
 * Settings of parallel processing.
 */
public interface IParallelPreferences
{
  /**
   * @return how many threads may process at once, at least 1
   */
  int getMaxThreadsCount();
}
