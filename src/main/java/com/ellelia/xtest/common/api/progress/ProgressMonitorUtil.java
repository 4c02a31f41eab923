package com.ellelia.xtest.common.api.progress;

/**
 * Progress monitor helpers.
 */
public final class ProgressMonitorUtil
{
  private ProgressMonitorUtil()
  {}

  /**
   * @return the monitor, or the empty monitor for null
   */
  public static IProgressMonitor nonNull( IProgressMonitor monitor )
  {
    return monitor != null ? monitor : EmptyProgressMonitor.getInstance();
  }
}
