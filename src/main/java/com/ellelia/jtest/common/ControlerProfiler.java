package com.ellelia.jtest.common;

import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;

/**
 * Gives the performance meters of the controller's flow. All meters come from one named profiler,
 * so the timings of the whole run appear in a single report.
 */
public final class ControlerProfiler
{
  private static final String _PROFILER_ID = "Controller Profiler"; //$NON-NLS-1$

  private ControlerProfiler()
  {
  }

  /**
   * Returns the meter of the given class and meter id.
   */
  public static PerformanceMeter getMeter(Class<?> theClass, String sMeterId)
  {
    return Profiler.getProfiler(_PROFILER_ID).getMeter(theClass, sMeterId);
  }
}
