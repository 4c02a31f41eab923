package com.ellelia.jtest.util;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.xtest.common.profiler.DefaultProfileTableFormatter;
import com.ellelia.xtest.common.profiler.Profiler;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes the statistics of the framework's profilers (the controller's and the default one) to the log.
 */
public final class XProfilerUtil
{
  private static final String[] _PROFILER_IDS = { "Controller Profiler" }; //$NON-NLS-1$

  private XProfilerUtil()
  {
  }

  /**
   * Logs the statistics of each profiler; with bReset their meters are cleared afterwards, so that the next job
   * of a server-mode session starts from zero.
   */
  public static void logAndReset(boolean bReset)
  {
    log(Profiler.getDefault(), bReset);
    for (String sId : _PROFILER_IDS) {
      log(Profiler.getProfiler(sId), bReset);
    }
  }

  private static void log(Profiler profiler, boolean bReset)
  {
    StringWriter writer = new StringWriter();
    try {
      DefaultProfileTableFormatter.printStatistics(writer, profiler);
    } catch (IOException | RuntimeException exc) {
      StaticLogger.debug("Profiler statistics not available: " + exc);
    }
    if (writer.getBuffer().length() > 0) {
      StaticLogger.info(writer.toString());
    }
    if (bReset) {
      profiler.clear();
    }
  }
}
