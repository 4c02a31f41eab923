package com.ellelia.xtest.common.api.parallel;

import com.ellelia.xtest.services.api.IParasoftService;

/**
 * Runs jobs on a pool of threads.
 */
public interface IParallelRunner extends IParasoftService
{
  /**
   * @return how many jobs may run at once
   */
  int getMaxParallelJobs();

  /**
   * Starts the jobs.
   *
   * @param aJobs the jobs
   * @param iMaxJobs how many of them may run at once; -1 for {@link #getMaxParallelJobs()}
   * @param iPriority the thread priority offset, 0 for the normal one
   * @return the handle to wait for the jobs with
   */
  IParallelWorker startParallelJobs( Runnable[] aJobs, int iMaxJobs, int iPriority );
}
