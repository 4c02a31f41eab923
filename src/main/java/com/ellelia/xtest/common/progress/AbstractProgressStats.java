package com.ellelia.xtest.common.progress;

/**
 * Time figures of a processing step, for its progress messages.
 */
public abstract class AbstractProgressStats
{
  /**
   * @return the time spent in the step so far, in milliseconds
   */
  public abstract long getTotalTime();

  /**
   * @return how many times the step has run so far
   */
  public abstract long getCount();
}
