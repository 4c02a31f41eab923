/*
 * Checks that a PerformanceMeter, fetched from a named Profiler by class or by class name, counts
 * nested start/stop pairs of one thread as one timed call, ignores an extra stop, appears in the
 * printed table and is zeroed by clear.
 */
package com.ellelia.xtest.common.profiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

public class ProfilerTest
{
  @Test
  void nestedStartsOfOneThreadCountOnceAndClearResets()
    throws Exception
  {
    Profiler profiler = Profiler.getProfiler( "ProfilerTest" );
    PerformanceMeter meter = profiler.getMeter( ProfilerTest.class, "run" );
    // The same profiler name and the class name in place of the class lead to the very same meter
    // object.
    assertSame( meter, Profiler.getProfiler( "ProfilerTest" ).getMeter( ProfilerTest.class.getName(), "run" ) );

    meter.start();
    meter.start(); // recursive call
    Thread.sleep( 20 );
    meter.stop();
    meter.stop();
    meter.stop(); // unmatched stop is ignored

    assertEquals( 1, meter.getCount() );
    assertTrue( meter.getTotalTime() >= 15, "measured " + meter.getTotalTime() );
    StringWriter out = new StringWriter();
    DefaultProfileTableFormatter.printStatistics( out, profiler );
    assertTrue( out.toString().contains( ProfilerTest.class.getName() + ".run" ) );

    profiler.clear();
    assertEquals( 0, meter.getCount() );
  }
}
