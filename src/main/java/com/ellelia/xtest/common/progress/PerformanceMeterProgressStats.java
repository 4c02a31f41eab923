package com.ellelia.xtest.common.progress;

import com.ellelia.xtest.common.profiler.PerformanceMeter;

/**
 * Time figures read from the meter that times the step.
 */
public class PerformanceMeterProgressStats extends AbstractProgressStats
{
  private final PerformanceMeter _meter;

  public PerformanceMeterProgressStats( PerformanceMeter meter )
  {
    _meter = meter;
  }

  @Override
  public long getTotalTime()
  {
    return _meter.getTotalTime();
  }

  @Override
  public long getCount()
  {
    return _meter.getCount();
  }
}
