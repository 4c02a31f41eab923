package com.ellelia.xtest.common.api.parallel;

/**
 * Handle of jobs started by an {@link IParallelRunner}.
 */
public interface IParallelWorker
{
  /**
   * Waits until every job has ended.
   */
  void waitToFinish() throws InterruptedException;
}
