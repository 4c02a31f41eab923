/*
 * Drives AbstractAnalyzer through a small subclass that records the order of its hook calls and
 * the names in each group it processes. attachAnalyzer returns an iterable whose iteration runs
 * the analysis lazily: initialization, then pre- and post-group hooks around each group of
 * accepted file inputs, then one final hook. Progress goes to a subtask of a console monitor.
 * Inputs that are not project files are dropped before grouping, and a refused initialization
 * skips every group but still ends the analysis.
 */
package com.ellelia.xtest.common.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.api.IProjectFileTestableInput;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.iterators.CountableIterable;
import com.ellelia.xtest.common.iterators.GroupingIterator;
import com.ellelia.xtest.common.progress.ConsoleProgressMonitor;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class AbstractAnalyzerTest
{
  /**
   * A minimal results context: an empty preference set, no test configuration, and setup results
   * that are ignored.
   */
  private static final IResultsServiceContext _CONTEXT = new IResultsServiceContext() {

    private final Properties _preferences = new Properties();

    @Override
    public Properties getPreferences()
    {
      return _preferences;
    }

    @Override
    public void reportSetupResult( ISetupResult result )
    {}

    @Override
    public ITestConfiguration getTestConfiguration()
    {
      return null;
    }
  };

  /**
   * Builds a project file input named sName; its location and its project-relative path both put
   * it under src.
   */
  private static ITestableInput file( final String sName )
  {
    return new IProjectFileTestableInput() {

      @Override
      public String getName()
      {
        return sName;
      }

      @Override
      public File getFileLocation()
      {
        return new File( "/project/src", sName );
      }

      @Override
      public String getProjectId()
      {
        return "p";
      }

      @Override
      public String getProjectName()
      {
        return "p";
      }

      @Override
      public String getProjectRelativePath()
      {
        return "src/" + sName;
      }

      @Override
      public void addAttribute( String sAttribute, String sValue )
      {}
    };
  }

  /** A project, not a file: the scope does not accept it. */
  private static ITestableInput project()
  {
    // Only the name is given, so this input is not a project file and is dropped before grouping.
    return () -> "project";
  }

  /** Makes one result per testable, two testables a group. */
  private static class PairsAnalyzer extends AbstractAnalyzer
  {
    final List<List<String>> _groups = new ArrayList<>();
    /**
     * Records hook calls in the order they happen: init, pre, post and end.
     */
    final List<String> _calls = new ArrayList<>();
    /**
     * This is what initializeAnalyzer answers; false makes the analysis skip all groups.
     */
    boolean _bInitialize = true;

    @Override
    public IAnalyzerInfo getAnalyzerInfo()
    {
      return new IAnalyzerInfo() {

        @Override
        public String getId()
        {
          return "pairs";
        }

        @Override
        public String getName()
        {
          return "Pairs";
        }

        @Override
        public String getShortName()
        {
          return "Pairs";
        }

        @Override
        public String getMessage()
        {
          return "Pairs";
        }

        @Override
        public String getVersion()
        {
          return "1";
        }

        @Override
        public String[] getAnalysisTypes()
        {
          return new String[] { "static" };
        }
      };
    }

    @Override
    public boolean isEnabled( ITestConfigurationServiceContext context, IConsole console )
    {
      return true;
    }

    @Override
    protected boolean initializeAnalyzer( IResultsServiceContext context, IProgressMonitor monitor )
    {
      _calls.add( "init" );
      return _bInitialize;
    }

    @Override
    protected GroupingIterator<ITestableInput> getGroupingIterator( Iterator<ITestableInput> it, IResultsServiceContext context )
    {
      // Makes groups of at most two file inputs: A.java and B.java, then C.java alone.
      return new FileGroupingIterator( it, 2 );
    }

    @Override
    protected void preGroup()
    {
      _calls.add( "pre" );
    }

    @Override
    protected void postGroup()
    {
      _calls.add( "post" );
    }

    @Override
    protected void postAnalyze()
    {
      _calls.add( "end" );
    }

    @Override
    protected List<IResult> process( List<ITestableInput> inputs, IResultsServiceContext context, IConsole console,
                                     IProgressMonitor monitor )
    {
      List<String> names = new ArrayList<>();
      List<IResult> results = new ArrayList<>();
      for( ITestableInput input : inputs ) {
        names.add( input.getName() );
        // Makes one result per input, so the results read back name the same inputs in the same
        // order.
        results.add( new TestableInfo( input, "pairs", Integer.valueOf( 1 ), true ) );
      }
      _groups.add( names );
      return results;
    }
  }

  @Test
  void analyzesTheAcceptedTestablesGroupByGroupWhenTheResultsAreRead()
  {
    PairsAnalyzer analyzer = new PairsAnalyzer();
    // The project sits between A.java and B.java yet does not split them, because it is dropped
    // before grouping.
    List<ITestableInput> inputs = Arrays.asList( file( "A.java" ), project(), file( "B.java" ), file( "C.java" ) );
    ConsoleProgressMonitor monitor = new ConsoleProgressMonitor( new ConsoleProgressMonitorTestConsole() );
    // The whole task is handed to the analyzer as its subtask, so a done value of 1.0 at the end
    // means the analyzer reported its full share.
    monitor.startTask( 10 );

    // The count given to CountableIterable is 4, which includes the project.
    Iterator<IResult> results = analyzer.attachAnalyzer( new CountableIterable<>( inputs, inputs.size() ), _CONTEXT,
                                                         monitor.subTask( 10 ) ).iterator();
    // Attaching only builds the iterable; no hook has run yet.
    assertTrue( analyzer._calls.isEmpty(), "nothing runs before the results are read" );

    List<String> names = new ArrayList<>();
    while( results.hasNext() ) {
      names.add( ((TestableInfo)results.next()).getTestableInput().getName() );
    }

    assertEquals( Arrays.asList( "A.java", "B.java", "C.java" ), names );
    assertEquals( Arrays.asList( Arrays.asList( "A.java", "B.java" ), Arrays.asList( "C.java" ) ), analyzer._groups );
    // The analyzer calls init once, pre and post around each of the two groups, and end once after
    // the last.
    assertEquals( Arrays.asList( "init", "pre", "post", "pre", "post", "end" ), analyzer._calls );
    assertEquals( 1.0, monitor.getDone(), 1e-9 );
  }

  @Test
  void refusedInitializationAnalyzesNothingButStillEndsTheAnalysis()
  {
    PairsAnalyzer analyzer = new PairsAnalyzer();
    analyzer._bInitialize = false;
    ConsoleProgressMonitor monitor = new ConsoleProgressMonitor( new ConsoleProgressMonitorTestConsole() );
    monitor.startTask( 4 );

    Iterator<IResult> results = analyzer.attachAnalyzer( Arrays.asList( file( "A.java" ) ), _CONTEXT, monitor.subTask( 4 ) )
        .iterator();

    // With initialization refused there are no results, yet end is still called and the progress
    // still reaches 1.0.
    assertFalse( results.hasNext() );
    assertTrue( analyzer._groups.isEmpty() );
    assertEquals( Arrays.asList( "init", "end" ), analyzer._calls );
    assertEquals( 1.0, monitor.getDone(), 1e-9 );
  }

  /** A console that drops everything. */
  private static final class ConsoleProgressMonitorTestConsole implements IConsole
  {
    @Override
    public void write( String sMessage, com.ellelia.xtest.common.api.MessageSeverity severity )
    {}

    @Override
    public void writeln( String sMessage )
    {}

    @Override
    public void writeln( String sMessage, com.ellelia.xtest.common.api.MessageSeverity severity )
    {}

    @Override
    public void separator()
    {}

    @Override
    public void separator( com.ellelia.xtest.common.api.MessageSeverity severity )
    {}

    @Override
    public void clear()
    {}

    @Override
    public void done()
    {}
  }
}
