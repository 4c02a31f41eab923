/*
 * Checks how ConsoleProgressMonitor passes progress from sub tasks to their parent and what it
 * writes to an IConsole. A sub task made with subTask(n) owns n units of the parent's total, so
 * its own fraction is scaled into the parent's done value, and getDone is read as a fraction of
 * the whole. The recording console keeps each line as "SEVERITY:text", so the tests can check what
 * was printed or hidden.
 */
package com.ellelia.xtest.common.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.api.progress.ProgressDisplayHints;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConsoleProgressMonitorTest
{
  /** Keeps the lines written, with their severity. */
  static final class RecordingConsole implements IConsole
  {
    final List<String> _lines = new ArrayList<>();

    @Override
    public void write( String sMessage, MessageSeverity severity )
    {
      // Uses the same "SEVERITY:text" form as writeln, so partial and full lines look alike to the
      // tests.
      _lines.add( severity + ":" + sMessage );
    }

    @Override
    public void writeln( String sMessage )
    {
      writeln( sMessage, MessageSeverity.NORMAL );
    }

    @Override
    public void writeln( String sMessage, MessageSeverity severity )
    {
      _lines.add( severity + ":" + sMessage );
    }

    @Override
    public void separator()
    {}

    @Override
    public void separator( MessageSeverity severity )
    {}

    @Override
    public void clear()
    {}

    @Override
    public void done()
    {}
  }

  @Test
  void subTasksAdvanceTheirParentByTheirShare()
  {
    RecordingConsole console = new RecordingConsole();
    ConsoleProgressMonitor master = new ConsoleProgressMonitor( console );
    master.startTask( 100 );

    IProgressMonitor half = master.subTask( 50 );
    half.startTask( "Half", 4 );
    half.tick();
    // One tick of four is 1/4 of the sub task, which holds 50 of 100 units, so the parent shows
    // 0.25 × 0.5 = 0.125.
    assertEquals( 0.125, master.getDone(), 1e-9 );
    half.tick( 10 ); // more than is left: the sub task is full, not beyond
    assertEquals( 0.5, master.getDone(), 1e-9 );
    half.endTask();
    assertEquals( 0.5, master.getDone(), 1e-9 );

    assertTrue( console._lines.contains( "NORMAL:Half" ) );
    assertTrue( console._lines.contains( "NORMAL:[ 50%]" ), console._lines.toString() );
  }

  @Test
  void suppressedTicksStayInTheSubTaskUntilItEnds()
  {
    RecordingConsole console = new RecordingConsole();
    ConsoleProgressMonitor master = new ConsoleProgressMonitor( console );
    master.startTask( 10 );
    IProgressMonitor hidden = master.subTask( 10 );
    hidden.setDisplayHints( ProgressDisplayHints.doNotShowAtAll() );
    hidden.startTask( "Hidden", 2 );
    hidden.tick();
    hidden.currentDetail( "not shown", MessageSeverity.HIGH );
    // With display hints that show nothing, the tick is not passed on yet, so the parent stays at
    // 0 until endTask.
    assertEquals( 0.0, master.getDone(), 1e-9 );

    hidden.endTask();
    // Ending the hidden sub task credits its full share, 10 of 10 units, so done becomes 1.0.
    assertEquals( 1.0, master.getDone(), 1e-9 );
    assertTrue( console._lines.stream().noneMatch( s -> s.contains( "Hidden" ) || s.contains( "not shown" ) ),
                console._lines.toString() );
  }

  @Test
  void subTaskOfAnUnstartedTaskCountsOnlyWhenItsParentEnds()
  {
    ConsoleProgressMonitor master = new ConsoleProgressMonitor( new RecordingConsole() );
    master.startTask( 2 );
    IProgressMonitor unknown = master.subTask( 1 );
    IProgressMonitor inner = unknown.subTask( 5 ); // the parent has no total yet
    inner.startTask( 5 );
    inner.tick( 5 );
    // The inner task is finished, but its parent never called startTask, so nothing reaches the
    // master yet.
    assertEquals( 0.0, master.getDone(), 1e-9 );
    unknown.endTask();
    // Ending the parent credits its 1 unit of the master's 2, giving 0.5.
    assertEquals( 0.5, master.getDone(), 1e-9 );
  }
}
