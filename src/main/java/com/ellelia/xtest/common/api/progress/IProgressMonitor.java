package com.ellelia.xtest.common.api.progress;

import com.ellelia.xtest.common.api.MessageSeverity;

/**
 * Progress of a task of a known number of units. A sub task takes a number of units of this task;
 * as the sub task advances from its start to its end, this task advances by those units.
 */
public interface IProgressMonitor
{
  /**
   * Starts a task without a known amount of work.
   */
  void startTask();

  void startTask( long lTotalWork );

  void startTask( String sName, long lTotalWork );

  /**
   * @return a sub task that advances this task by no units (it only shows its details)
   */
  IProgressMonitor subTask();

  /**
   * @return a sub task worth the given units of this task
   */
  IProgressMonitor subTask( long lWork );

  /**
   * Advances the task by one unit.
   */
  void tick();

  /**
   * Advances the task by the given units.
   */
  void tick( long lWork );

  /**
   * Shows what the task does now.
   */
  void currentDetail( String sDetail, MessageSeverity severity );

  /**
   * Ends the task: the remaining units are counted as done.
   */
  void endTask();

  void setDisplayHints( ProgressDisplayHints hints );
}
