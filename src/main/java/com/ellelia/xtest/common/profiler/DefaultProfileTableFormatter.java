package com.ellelia.xtest.common.profiler;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Writes the meters of a profiler as a text table: id, count, total, average and maximum time in
 * milliseconds, the meters with the longest total first.
 */
public final class DefaultProfileTableFormatter
{
  private static final String _LINE_SEPARATOR = System.lineSeparator();

  private DefaultProfileTableFormatter()
  {
  }

  public static void printStatistics( Writer writer, Profiler profiler )
    throws IOException
  {
    List<PerformanceMeter> meters = profiler.getMeters();
    meters.sort( ( a, b ) -> Long.compare( b.getTotalTime(), a.getTotalTime() ) );
    int iIdWidth = "Meter".length(); //$NON-NLS-1$
    for( PerformanceMeter meter : meters ) {
      iIdWidth = Math.max( iIdWidth, meter.getId().length() );
    }
    String sFormat = "%-" + iIdWidth + "s %10s %12s %10s %10s" + _LINE_SEPARATOR; //$NON-NLS-1$ //$NON-NLS-2$
    writer.write( "Profiler: " + profiler.getId() + _LINE_SEPARATOR ); //$NON-NLS-1$
    writer.write( String.format( sFormat, "Meter", "Count", "Total [ms]", "Avg [ms]", "Max [ms]" ) ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    for( PerformanceMeter meter : meters ) {
      long lCount = meter.getCount();
      long lTotal = meter.getTotalTime();
      writer.write( String.format( sFormat, meter.getId(), Long.toString( lCount ), Long.toString( lTotal ),
        Long.toString( lCount == 0 ? 0 : lTotal / lCount ), Long.toString( meter.getMaxTime() ) ) );
    }
    writer.flush();
  }
}
