package com.ellelia.jtest.execution.coverage.bin;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.xtest.common.profiler.DefaultProfileTableFormatter;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;

/**
 * Produces and logs profiling information associated with the execution of a
 * sequence of methods.
 */
class JtestCoverageReporterProfiler {
  /**
   * Static helpers only.
   */
  private JtestCoverageReporterProfiler() {
  }

  /**
   * Every meter comes from this one named profiler, so timings from all callers appear in a single
   * report.
   */
  private static final String PROFILER_ID = "Jtest Coverage Reporter Profiler";

  /**
   * Returns the performance meter for the given class and meter id.
   */
  public static PerformanceMeter getMeter(Class<?> theClass, String sMeterId){
    return Profiler.getProfiler( PROFILER_ID ).getMeter( theClass, sMeterId );
  }

  /**
   * Writes to a log file the performance report for this profiling instance
   * and resets all meter values.
   */
  public static void logAndReset() {
    // Logs only, and always resets afterwards.
    logAndReset(null, true);
  }

  /**
   * Writes to a log file the performance report for this profiling 
   * instance and optionally resets all meter values.
   * @param out output print stream. If null, nothing will be added to stream
   * @param bReset whether meter values are cleared afterwards
   */
  public static void logAndReset( PrintStream out, boolean bReset ) {
    try {
      StringWriter stringWriter = new StringWriter();
      // The report is rendered once and reused for both the log and the optional stream.
      DefaultProfileTableFormatter.printStatistics( stringWriter, Profiler.getProfiler( PROFILER_ID ) );
      StaticLogger.debug( stringWriter.toString() );
      if( out != null )
        out.println( stringWriter );
    } catch( IOException e ) {
      StaticLogger.warn( e );
    }
    // The reset runs even when rendering failed, so a later report starts from zero.
    if( bReset ) {
      Profiler.getProfiler( PROFILER_ID ).clear();
    }
  }
}
