package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.jtest.util.XProfilerUtil;
import com.ellelia.xtest.services.api.diagnostics.IProfilerStatisticsService;

/**
 * Gathers the statistics of the framework's profilers: when the program ends, they are written to the log.
 */
public class ProfilerStatisticsService implements IProfilerStatisticsService {

  public ProfilerStatisticsService() {
    Runtime.getRuntime().addShutdownHook( new Thread( () -> XProfilerUtil.logAndReset( false ), "profiler statistics" ) ); //$NON-NLS-1$
  }
}
