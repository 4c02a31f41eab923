/*
 * Progress monitor for callers that need one but want nothing shown: a single shared instance
 * ignores every call.
 */
package com.ellelia.xtest.common.api.progress;

import com.ellelia.xtest.common.api.MessageSeverity;

/**
 * A monitor that shows and counts nothing.
 */
public final class EmptyProgressMonitor implements IProgressMonitor
{
  /**
   * The class has no state, so one instance serves all callers; with the constructor private,
   * getInstance is the only way to get it.
   */
  private static final EmptyProgressMonitor _INSTANCE = new EmptyProgressMonitor();

  private EmptyProgressMonitor()
  {}

  public static IProgressMonitor getInstance()
  {
    return _INSTANCE;
  }

  @Override
  public void startTask()
  {}

  @Override
  public void startTask( long lTotalWork )
  {}

  @Override
  public void startTask( String sName, long lTotalWork )
  {}

  /**
   * Returns itself rather than a new monitor, so sub tasks at any depth stay silent and allocate
   * nothing.
   */
  @Override
  public IProgressMonitor subTask()
  {
    return this;
  }

  @Override
  public IProgressMonitor subTask( long lWork )
  {
    return this;
  }

  @Override
  public void tick()
  {}

  @Override
  public void tick( long lWork )
  {}

  @Override
  public void currentDetail( String sDetail, MessageSeverity severity )
  {}

  @Override
  public void endTask()
  {}

  @Override
  public void setDisplayHints( ProgressDisplayHints hints )
  {}
}
