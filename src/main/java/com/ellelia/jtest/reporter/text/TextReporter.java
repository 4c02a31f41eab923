/*
 * Writes a plain-text report of analysis and test results, either to a report.txt file or to the
 * progress console. openReport reads the preferences, turns the label-based formats into
 * MessageFormat patterns and creates a ReportData holding the output sink and counters.
 * reportResult formats each rule violation or execution result through those patterns and updates
 * the counts. closeReport prints the totals, the optional configuration and line coverage, then
 * closes the sink and drops the data. Calls must come in open, report, close order: before an
 * enabled openReport, and again after closeReport, reportResult and closeReport return without
 * output.
 */
package com.ellelia.jtest.reporter.text;

import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.ConsoleServiceUtil;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.common.math.UMath;
import com.ellelia.xtest.coverage.api.CoverageMetric;
import com.ellelia.xtest.coverage.api.ICoverageMetricsProvider;
import com.ellelia.xtest.coverage.api.ICoverageService;
import com.ellelia.xtest.coverage.api.ICoverageSessionManager;
import com.ellelia.xtest.results.api.IAttributedResult;
import com.ellelia.xtest.results.api.IExecutionViolation;
import com.ellelia.xtest.results.api.IMetricsResult;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultLocation;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.services.api.IControllerInfo;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.testcases.api.IExecutionResult;
import com.ellelia.xtest.testcases.api.ITestArtifact;
import com.ellelia.xtest.testcases.api.ITestLocation;
import com.ellelia.xtest.testcases.api.ITestSuite;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Prepares violations reports in text file.
 */
public class TextReporter implements IResultReporterService, IJtestLogger
   {
    // vars


   /** Service context, never null. */
   private final IParasoftServiceContext _context;
   /** Progress console writer, never null. */
   private final IConsole _console;
   /** Report data, null when reporting is disabled or the report is closed. */
   private ReportData _reportData = null;
   /** Format to be used for reporting violations. */
   private String _consoleFormat = null;
   /** Format to be used for reporting execution results. */
   private String _consoleExecutionFormat = null;

   // consts

   public static final String ENABLED_KEY = "jtest.report.text.enabled";
   /**
    * Holds a label-based pattern for rule violations using the tags of EReportFormatTag; a missing
    * or blank value falls back to DEFAULT_FORMAT_VAL.
    */
   public static final String FORMAT_KEY = "jtest.report.text.format";
   /**
    * Pattern for execution results using the tags of EExecutionResultFormatTag; a missing or blank
    * value falls back to DEFAULT_EXECUTION_RESULT_VAL.
    */
   public static final String EXECUTION_RESULTS_FORMAT_KEY = "jtest.report.text.execution.results.format";
   /**
    * When "true" in any case, closeReport prints every preference entry before the totals.
    */
   public static final String PRINT_CONFIGURATION_KEY = "jtest.report.text.print.config";
   /**
    * When "true", every attribute of each reported rule violation is printed as name=value after
    * its formatted text.
    */
   public static final String PRINT_ATTRIBUTES_KEY = "jtest.report.text.print.attributes";
   /**
    * When "true", results that match none of the specific kinds and are not metrics results have
    * their non-empty message printed.
    */
   public static final String REPORT_ANY_RESULT_KEY = "jtest.report.text.print.all.results";

   /**
    * Converted by EReportFormatTag.getFormatString to "Violation: {3}: {4}{6}{0}: {2}{6}" before
    * use; the trailing {eol} makes each violation end with an empty line.
    */
   public static final String DEFAULT_FORMAT_VAL =
       "Violation: {ruleid}: {message}{eol}{filepath}: {startline}{eol}";

   /**
    * Tags with no data in an execution result print as N/A, because prepareData fills every tag.
    */
   public static final String DEFAULT_EXECUTION_RESULT_VAL =
         "{testtype}: {testsuiteid} > {testid} > {testcaseid} : {status} after {executiontime} ms.{eol}"
       + "{filepath}: {startline}{eol}";

   // ctors

   public TextReporter( IParasoftServiceContext context )
      {
      // Uses the console obtained for the context; it carries progress messages and, when no
      // report location is configured, the report itself.
      this( context, ConsoleServiceUtil.getConsoleSafe( context ) );
      }

   /**
    * Protected so a subclass can supply its own console.
    */
   protected TextReporter( IParasoftServiceContext context, IConsole console )
      {
      _context = context;
      _console = console;
      }


   // impl

   /**
    * @see IBaseService#getId()
    */
   @Override
   public String getId()
      {
      // Uses the runtime class name, so a subclass gets its own id.
      return getClass().getName();
      }


   /**
    * @see IResultReporterService#openReport(IControllerInfo)
    */
   @Override
   public void openReport( IControllerInfo controllerInfo )
      {
      Properties configuration = _context.getPreferences();
      // Reporting is enabled only by the word true in any case; a missing key or any other value
      // clears _reportData, so later calls do nothing.
      if( "true".equalsIgnoreCase( configuration.getProperty( ENABLED_KEY ) ) )
         {
         // Created before the formats and sink are set up; if the report file cannot be opened it
         // is reset to null, leaving the reporter disabled.
         _reportData = new ReportData();
         String sConfigFormat = configuration.getProperty( FORMAT_KEY );
         if( sConfigFormat == null || sConfigFormat.trim().length() == 0 )
            {
            sConfigFormat = DEFAULT_FORMAT_VAL;
            }

         // Label tags are replaced by MessageFormat indexes once here, so reportResult can format
         // each violation without parsing the pattern again.
         _consoleFormat = EReportFormatTag.getFormatString( sConfigFormat );

         String sExecutionResultsFormat = configuration.getProperty( EXECUTION_RESULTS_FORMAT_KEY );
         if( sExecutionResultsFormat == null ||  sExecutionResultsFormat.trim().length() == 0 )
            {
            sExecutionResultsFormat = DEFAULT_EXECUTION_RESULT_VAL;
            }

         // Converted with the execution tag set, whose indexes differ from the violation tags even
         // where labels match.
         _consoleExecutionFormat = EExecutionResultFormatTag.getFormatString( sExecutionResultsFormat );

         // A location sends the report to a file in that directory; without one the report goes to
         // the console through createDefaultReportOut.
         String sReportFileVal = getReportLocation( configuration );
         if( sReportFileVal != null )
            {
            // The file name is always report.txt inside the configured directory.
            _reportData.reportFile = new File( sReportFileVal + "/report.txt" );
            _console.writeln( Messages.getFormatted( Messages.TextReporter_REDIRECTING_TEXT_REPORT_TO, _reportData.reportFile ) );
            try
               {
               // Creating the PrintStream opens the file and truncates an existing one; a
               // FileNotFoundException, which is an IOException, lands in the catch below.
               _reportData.out = new PrintStreamReportOut( new PrintStream( _reportData.reportFile ) );

               IJtestContextRelatedDataCollectorService contextRelatedData =
                     ServiceUtil.getService( IJtestContextRelatedDataCollectorService.class, _context );
               // The collector service is optional; when present it is told where the report is
               // written.
               if( contextRelatedData != null )
                  {
                  contextRelatedData.setTextReportFile( _reportData.reportFile );
                  }
               }
            catch( IOException exc )
               {
               error( exc );
               _console.writeln( Messages.getFormatted( Messages.TextReporter_ERROR_OCCURED, exc ) );
               // Dropping the data disables the rest of this report run, so nothing is written to
               // a sink that failed to open.
               _reportData = null;
               }
            }
         else
            {
            _reportData.out = createDefaultReportOut();
            }
         }
      else
         {
         _reportData = null;
         // The hint shows ENABLED_KEY=true, the setting needed to turn the reporter on.
         info( "TextReporter disabled (" + ENABLED_KEY + "=" + Boolean.TRUE.toString() + " to enable)" );
         }
      }


   private String getReportLocation( Properties configuration )
      {
      // report.location wins; the workspace directory is used only when report.location is absent,
      // and null from both means console output.
      String sResult = configuration.getProperty( "report.location" );
      if( sResult == null )
         sResult = configuration.getProperty( "jtest.workspace.dir" );

      return sResult;
      }


   private void separatorIfNeeded()
      {
      // Writes one separator before the first message printed through this path and none
      // afterwards, because bAnyResult is set only here.
      if( !_reportData.bAnyResult )
         {
         _reportData.out.separator();
         _reportData.bAnyResult = true;
         }
      }


   /**
    * @see IResultReporterService#reportResult(IResult,IProgressMonitor)
    */
   @Override
   public void reportResult( IResult result, IProgressMonitor monitor )
      {
      // A null _reportData means the report is disabled, failed to open or was closed, so results
      // are ignored.
      if( _reportData == null || result == null )
         {
         return;
         }

      // A result implementing several of these interfaces is handled only by the first matching
      // branch, so the order of the checks decides how it is counted.
      if( result instanceof IRuleViolation )
         {
         if( isSuppressed( result ) )
            {
            return; //suppressed results are not reported
            }

         // With a file sink this prints a blank line only if the previous line was not already
         // blank, so the empty line ending each violation avoids doubled spacing.
         _reportData.out.separator();

         IResultLocation location = ((IRuleViolation)result).getResultLocation();
         ITestableInput testable = location.getTestableInput();
         String sOwner = null;
         if( result instanceof IAttributedResult )
            {
            IAttributedResult attributedResult = (IAttributedResult)result;
            // The auth attribute supplies the {author} value; results without it, or without
            // attributes at all, show N/A.
            sOwner = attributedResult.getAttribute( "auth" );
            }

         sOwner = sOwner != null ? sOwner : "N/A";

         // Only violations whose input is a file produce formatted text; others still print
         // attributes when enabled and are still counted.
         if( testable instanceof IFileTestableInput )
            {
            File fileLocation = ((IFileTestableInput)testable).getFileLocation();

            // Argument order must match EReportFormatTag: path {0}, name {1}, line {2}, rule {3},
            // message {4}, author {5}, line separator {6}. The line is passed as a string so
            // MessageFormat applies no number grouping, which would print 1234 as 1,234 in many
            // locales.
            String formattedOutput = MessageFormat.format( _consoleFormat,
                  fileLocation.getAbsolutePath(),
                  fileLocation.getName(),
                  location.getSourceRange().getStartLine() + "",
                  ((IRuleViolation)result).getRuleId(),
                  result.getMessage(),
                  sOwner,
                  IStringConstants.LINE_SEPARATOR );

            // Limit -1 keeps the trailing empty piece, so a pattern ending in {eol} prints a final
            // blank line; each piece goes through println so the sink sees separate lines.
            String [] outputLines = formattedOutput.split( IStringConstants.LINE_SEPARATOR, -1 );

            for( String line : outputLines )
               {
               _reportData.out.println( line );
               }
            }

         // The preference is read again for each violation rather than cached in openReport.
         if( "true".equalsIgnoreCase( _context.getPreferences().getProperty( PRINT_ATTRIBUTES_KEY ) ) )
            {
            Set<String> attrNames = ((IRuleViolation)result).getAttributeNames();
            for( String sName : attrNames )
               {
               _reportData.out.println( sName + '=' + ((IRuleViolation)result).getAttribute( sName ) );
               }
            }
         // Counted whether or not a file location was available.
         _reportData.iStaticViolations++;
         }
      else
         if( result instanceof ISetupResult )
            {
            // Setup results are only counted; nothing is printed for them.
            _reportData.iSetupResult++;
            }
      else
         if( result instanceof IExecutionResult )
            {
            IExecutionResult executionResult = (IExecutionResult)result;
            // Results with hasTestCases=true summarize a group of test cases, so only the others
            // add to the passed, failed and skipped totals; every execution result is still
            // printed.
            boolean hasTestCases = "true".equals( executionResult.getAttribute( "hasTestCases" ) );

            if( !hasTestCases )
               {
               // Incomplete counts as skipped; any other status is only logged at debug level and
               // left out of the totals.
               switch( executionResult.getStatus() )
                  {
                  case Passed:
                     _reportData.iExecutionTotalPassed++;
                     break;
                  case Failed:
                     _reportData.iExecutionTotalFailed++;
                     break;
                  case Incomplete:
                     _reportData.iExecutionTotalSkipped++;
                     break;
                  default:
                     debug( "Unsupported test case result: " + ((IExecutionResult)result).getStatus() );
                     break;
                  }
               }

            _reportData.out.separator();

            // Every tag maps to a non-null value, N/A where data was missing, so the arguments
            // below never print null.
            Map<TextReporter.EExecutionResultFormatTag, String> hTagString = prepareData( executionResult );

            // Arguments follow the index order of EExecutionResultFormatTag, from {0} line
            // separator to {11} start line; reordering either side shifts values into the wrong
            // tags.
            String formattedOutput = MessageFormat.format( _consoleExecutionFormat,
               IStringConstants.LINE_SEPARATOR,
               hTagString.get( EExecutionResultFormatTag.TEST_TYPE ),
               hTagString.get( EExecutionResultFormatTag.TEST_SUITE_ID ),
               hTagString.get( EExecutionResultFormatTag.TEST_ID ),
               hTagString.get( EExecutionResultFormatTag.TEST_NAME ),
               hTagString.get( EExecutionResultFormatTag.TEST_CASE_ID ),
               hTagString.get( EExecutionResultFormatTag.TEST_CASE_NAME ),
               hTagString.get( EExecutionResultFormatTag.STATUS ),
               hTagString.get( EExecutionResultFormatTag.EXECUTION_TIME ),
               hTagString.get( EExecutionResultFormatTag.AUTHOR ),
               hTagString.get( EExecutionResultFormatTag.FILE_NAME ),
               hTagString.get( EExecutionResultFormatTag.START_LINE ) );

            // As with violations, limit -1 keeps the trailing empty line produced by a final
            // {eol}.
            String [] outputLines = formattedOutput.split( IStringConstants.LINE_SEPARATOR, -1 );

            for( String line : outputLines )
               {
               _reportData.out.println( line );
               }
            }
      else
         if( result instanceof IExecutionViolation )
            _reportData.iExecutionViolations++;
      else
         if( !( result instanceof IMetricsResult ) )
            {
            // Metrics results never reach this branch; others print their message only when
            // REPORT_ANY_RESULT_KEY is true and the message is not empty.
            if( "true".equalsIgnoreCase( _context.getPreferences().getProperty( REPORT_ANY_RESULT_KEY ) ) )
               {
               String sMessage = result.getMessage();
               if( !UString.isEmptyString( sMessage ) )
                  {
                  // Only the first message printed here is preceded by a separator.
                  separatorIfNeeded();
                  _reportData.out.println( result.getMessage() );
                  }
               }
            }
         }


   /**
    * Builds one value per execution tag. Example: a Failed result with no execution time and no
    * parent suite maps STATUS to Failed, while EXECUTION_TIME and TEST_SUITE_ID become N/A.
    */
   private Map<EExecutionResultFormatTag, String> prepareData( IExecutionResult executionResult )
      {
      HashMap<EExecutionResultFormatTag, String> hTagValue = new HashMap<EExecutionResultFormatTag, String>();

      //
      // Get test case execution status
      //
      IExecutionResult.Status status = executionResult.getStatus();
      // The enum constant name is used, so statuses appear exactly as declared, such as Passed or
      // Incomplete.
      hTagValue.put( EExecutionResultFormatTag.STATUS, status.name() );

      //
      // Get test type
      //
      String sTestType = getTestType( executionResult ).getType();
      // Test when the hasTestCases attribute is present with any value, TestCase when it is
      // absent.
      hTagValue.put( TextReporter.EExecutionResultFormatTag.TEST_TYPE, sTestType );

      // A null time is left out here and becomes N/A in the final loop.
      Long executionTime = executionResult.getExecutionTime();
      if( executionTime != null )
         {
         hTagValue.put( EExecutionResultFormatTag.EXECUTION_TIME, Long.toString( executionTime ) );
         }

      //
      // Get test case name
      //
      hTagValue.put( EExecutionResultFormatTag.TEST_CASE_ID, executionResult.getTestCaseId() );

      hTagValue.put( EExecutionResultFormatTag.TEST_CASE_NAME, executionResult.getTestCaseName() );

      // get test element
      ITestArtifact testArtefact = executionResult.getTest();
      // getTest is used without a null check, so each execution result must carry its test
      // artifact.
      hTagValue.put( EExecutionResultFormatTag.TEST_ID, testArtefact.getId() );
      hTagValue.put( EExecutionResultFormatTag.TEST_NAME, testArtefact.getName() );
      hTagValue.put( EExecutionResultFormatTag.AUTHOR, testArtefact.getAuthor() );

      // get test location
      ITestLocation testLocation = testArtefact.getTestLocation();
      // File path and start line come from the test location; a missing location, a non-file input
      // or a missing range leaves those tags for the N/A fill.
      if( testLocation != null )
         {
         ITestableInput testableInput = testLocation.getInput();
         if( testableInput != null )
            {
            if( testableInput instanceof IFileTestableInput )
               {
               hTagValue.put( EExecutionResultFormatTag.FILE_NAME,
                  ((IFileTestableInput)testableInput).getFileLocation().getAbsolutePath() );
               }
            }

         // get source range
         ISourceRange sourceRange = testLocation.getSourceRange();
         if( sourceRange != null )
            {
            hTagValue.put( EExecutionResultFormatTag.START_LINE, sourceRange.getStartLine() + "" );
            }
         }

      // get test suite
      ITestSuite testSuite = testArtefact.getParentSuite();
      if( testSuite != null )
         {
         hTagValue.put( EExecutionResultFormatTag.TEST_SUITE_ID, testSuite.getId() );
         }

      // fill empty positions
      for( EExecutionResultFormatTag tag : EExecutionResultFormatTag.values() )
         {
         // A key whose value is null, such as a null test case name, is treated as missing and
         // replaced.
         if( hTagValue.containsKey( tag ) && hTagValue.get( tag ) != null )
            {
            continue;
            }

         hTagValue.put( tag, "N/A" );
         }

      return hTagValue;
      }


   /**
    * @see IResultReporterService#closeReport(IProgressMonitor)
    */
   @Override
   public void closeReport( IProgressMonitor monitor )
      {
      // Closing without an open, enabled report does nothing.
      if( _reportData == null )
         {
         return;
         }

      _reportData.out.separator();

      if( "true".equalsIgnoreCase( _context.getPreferences().getProperty( PRINT_CONFIGURATION_KEY ) ) )
         {
         // Each entry prints through Map.Entry.toString as key=value, in no particular order.
         Iterator<Map.Entry<Object,Object>> iter = _context.getPreferences().entrySet().iterator();
         while( iter.hasNext() )
            {
            _reportData.out.println( iter.next().toString() );
            }
         _reportData.out.separator();
         }

      // Static and execution violation counts are always printed, even when zero.
      _reportData.out.println( Messages.getFormatted( Messages.TextReporter_SA_VIOLATIONS, _reportData.iStaticViolations ), MessageSeverity.HIGH );
      _reportData.out.println( Messages.getFormatted( Messages.TextReporter_UT_VIOLATIONS, _reportData.iExecutionViolations ), MessageSeverity.HIGH );
      // Sums only the results counted in reportResult, which excludes hasTestCases summaries and
      // other statuses. Example: 7 passed, 2 failed and 1 skipped give 10 executed.
      int executionTotal = _reportData.iExecutionTotalFailed +
                           _reportData.iExecutionTotalPassed +
                           _reportData.iExecutionTotalSkipped;
      _reportData.out.println( Messages.getFormatted( Messages.TestReporter_EXECUTED_TEST_CASES, executionTotal ) );
      // The breakdown is shown only when at least one test case was counted.
      if( executionTotal > 0 )
         {
         _reportData.out.println( "  " + Messages.getFormatted( Messages.TestReporter_PASSED, _reportData.iExecutionTotalPassed ), MessageSeverity.HIGH );
         _reportData.out.println( "  " + Messages.getFormatted( Messages.TestReporter_FAILED, _reportData.iExecutionTotalFailed ), MessageSeverity.HIGH );
         _reportData.out.println( "  " + Messages.getFormatted( Messages.TestReporter_SKIPPED, _reportData.iExecutionTotalSkipped ), MessageSeverity.HIGH );
         }

      // Null when no coverage service or session manager exists, in which case the coverage lines
      // and their separator are skipped.
      CoverageInfo coverageInfo = prepareCoverageInfo();
      if( coverageInfo != null )
         {
         // Zero coverable lines prints a no-coverage message instead of a percentage over a zero
         // total.
         if( coverageInfo.getCoverableLines() == 0 )
            {
            _reportData.out.println( Messages.TextTeporter_NO_COVERAGE, MessageSeverity.HIGH );
            }
         else
            {
            _reportData.out.println( Messages.getFormatted( Messages.TextReporter_COVERAGE,
               coverageInfo.getCoveredLines(),
               coverageInfo.getCoverableLines(),
               coverageInfo.getCoveragePercent() ), MessageSeverity.HIGH );
            }
         _reportData.out.separator( MessageSeverity.HIGH );
         }

      Date rightNow = new Date( System.currentTimeMillis() );
      // Formatted in the default time zone and locale, with a new formatter made on each call.
      String sTime = new SimpleDateFormat( "MM/dd/yy HH:mm:ss" ).format( rightNow );
      // Setup results are not part of this total.
      int totalViolations = _reportData.iStaticViolations + _reportData.iExecutionViolations;
      _reportData.out.println( Messages.getFormatted( Messages.TextReporter_TOTAL_VIOLATIONS_REPORT_GENERATED, totalViolations, sTime ) );

      // Closes the file stream; the console sink ignores the call.
      _reportData.out.close();
      // Only a file-based report announces on the console where it was written.
      if( _reportData.reportFile != null )
         {
         _console.writeln( Messages.getFormatted( Messages.TextReporter_TEXT_REPORT_AVAILABLE_IN, _reportData.reportFile ), MessageSeverity.HIGH );
         }
      // Clearing the data returns the reporter to its disabled state until openReport runs again.
      _reportData = null;
      }


   private CoverageInfo prepareCoverageInfo()
      {
      // Coverage is optional; a missing service or session manager returns null.
      ICoverageService coverageService = ServiceUtil.getService( ICoverageService.class, _context );

      if( coverageService == null )
         {
         return null;
         }

      ICoverageSessionManager coverageManager = coverageService.getSessionManager();
      if( coverageManager == null )
         {
         return null;
         }

      // The total metric of the LC provider supplies line counts: getTotal as coverable lines and
      // getNum as covered lines, matching the CoverageInfo constructor order.
      ICoverageMetricsProvider staProv = coverageManager.getMetricsProvider( "LC" );
      CoverageMetric staMetric = staProv.getTotalMetric();
      return new CoverageInfo( staMetric.getTotal(), staMetric.getNum() );
      }


   /**
    * Holds the simple coverage information.
    */
   private static class CoverageInfo
      {
      /**
       * Number of lines that can be covered; closeReport checks it for zero before the percentage
       * is requested.
       */
      private final int _coverable;
      private final int _covered;


      public CoverageInfo( int coverable, int covered )
         {
         _coverable = coverable;
         _covered = covered;
         }


      /**
       * Delegates rounding to UMath.roundedPercent with covered lines as the part and coverable
       * lines as the whole, for example 45 of 60.
       */
      public int getCoveragePercent()
         {
         return UMath.roundedPercent( getCoveredLines(), getCoverableLines() );
         }


      public int getCoverableLines()
         {
         return _coverable;
         }


      public int getCoveredLines()
         {
         return _covered;
         }

      }


   /**
    * Checks whether the input result is suppressed.
    */
   private boolean isSuppressed( IResult result )
      {
      // Any non-null suppr.type attribute, whatever its value, marks a result suppressed; results
      // without attributes are never suppressed.
      if( result instanceof IAttributedResult )
         {
         IAttributedResult attributedResult = (IAttributedResult)result;
         String attribute = attributedResult.getAttribute( "suppr.type" );
         boolean bSuppressed = attribute != null;
         // If the violation is suppressed - don't report it
         if( bSuppressed )
            {
            return true;
            }

         }

      return false;
      }


   private ETestType getTestType( IExecutionResult executionResult )
      {
      // Only the presence of the attribute matters here, while reportResult compares its value
      // with true.
      Object attribute = executionResult.getAttribute( "hasTestCases" );
      if( attribute == null )
         {
         return ETestType.TEST_CASE;
         }

      return ETestType.TEST;
      }


   /**
    * Overridable hook used when no report location is configured.
    */
   protected IReportOut createDefaultReportOut()
      {
      return new ConsoleReportOut();
      }


   //
   // Inner Classes
   //

   /**
    * Factory used to create instances of {@link TextReporter}.
    */
   public static class ReporterFactory implements IResultReporterService.Factory
      {

      /**
       * @see com.ellelia.xtest.results.api.IResultReporterService.Factory#getService(IParasoftServiceContext)
       */
      @Override
      public IResultReporterService getService( IParasoftServiceContext context )
         {
         // Each request gets a new reporter with its own console and report state.
         return new TextReporter( context );
         }

      }


   /**
    * Writes the report to a PrintStream that it closes on close, ignoring severity.
    */
   private static class PrintStreamReportOut implements IReportOut
      {
      private final PrintStream _stream;

      /**
       * Last text written; null at the start so the first separator prints a blank line, and empty
       * once a blank line has been written.
       */
      private String _sLastLine = null;


      PrintStreamReportOut( PrintStream stream )
         {
         _stream = stream;
         }


      /**
       * @see IReportOut#println(String)
       */
      @Override
      public void println( String sText )
         {
         _stream.println( sText );
         _sLastLine = sText;
         }


      /**
       * @see IReportOut#separator()
       */
      @Override
      public void separator()
         {
         // Consecutive separators, or a separator after an empty printed line, produce at most one
         // blank line.
         if( !"".equals( _sLastLine ) )
            {
            _stream.println();
            _sLastLine = "";
            }
         }


      @Override
      public void println( String sText, MessageSeverity severity )
         {
         // Severity has no meaning in a plain file and is dropped.
         println( sText );
         }


      @Override
      public void separator( MessageSeverity severity )
         {
         separator();
         }


      @Override
      public void close()
         {
         _stream.close();
         }
      }


   /**
    * Container class holding all report data.
    */
   private static class ReportData
      {
      /**
       * Set in openReport before any result is reported; either a file-backed or a console-backed
       * sink.
       */
      IReportOut out = null;
      /**
       * Null when writing to the console; closeReport uses this to decide whether to announce the
       * file.
       */
      File reportFile = null;

      /**
       * Counts setup results; it is not part of any printed total.
       */
      int iSetupResult = 0;
      int iExecutionViolations = 0;
      int iStaticViolations = 0;

      int iExecutionTotalFailed = 0;
      int iExecutionTotalPassed = 0;
      int iExecutionTotalSkipped = 0;

      boolean bAnyResult = false; // flag to indicate if any result has been reported, false at start
      }


   /**
    * Represents the abstract report output.
    */
   protected interface IReportOut
      {
      void println( String sText );


      /**
       * Starts a new section; the file sink merges repeated separators into one blank line.
       */
      void separator();


      void println( String sText, MessageSeverity severity );


      void separator( MessageSeverity severity );


      /**
       * Releases the sink; closeReport calls it once, at the end of the report.
       */
      void close();
      }


   /**
    * Type of an executed test.
    */
   enum ETestType
      {
      /**
       * The type string fills the {testtype} tag.
       */
      TEST( "Test" ),
      TEST_CASE( "TestCase" );

      private final String _sType;


      private ETestType( String sType )
         {
         _sType = sType;
         }


      public String getType()
         {
         return _sType;
         }
      }


   /**
    * Maps the labels allowed in FORMAT_KEY to the MessageFormat index of each argument passed in
    * reportResult; the argument order there must match sIndexTag.
    */
   enum EReportFormatTag
      {
      FILE_PATH ("{filepath}", "{0}"),
      FILE_NAME ("{filename}", "{1}"),
      START_LINE("{startline}", "{2}"),
      RULE_ID   ("{ruleid}", "{3}"),
      MESSAGE   ("{message}", "{4}"),
      AUTHOR    ("{author}", "{5}"),
      LINE_SEPARATOR ("{eol}", "{6}");

      public final String sLabelTag;
      public final String sIndexTag;

      private static final char _BEGIN_BRACKET = '{';
      private static final char _END_BRACKET = '}';

      EReportFormatTag( String labelTag,
         String indexTag )
         {
         this.sLabelTag = labelTag;
         this.sIndexTag = indexTag;
         }


      public static EReportFormatTag getTag( String sLabelTag )
         {
         for( EReportFormatTag tag : values() )
            {
            // Matching ignores case, so {RuleId} and {ruleid} are the same tag.
            if( tag.sLabelTag.equalsIgnoreCase( sLabelTag ) )
               return tag;
            }
         return null;
         }


      /**
       * Example: "{ruleid} at {filepath}" becomes "{3} at {0}". Strings shorter than three
       * characters cannot hold a tag and are returned as they are; unknown tags and an unclosed
       * brace are left unchanged.
       */
      public static String getFormatString( String sLabelledString )
         {
         if( sLabelledString == null || sLabelledString.length() < 3 )
            return sLabelledString;

         String sFormattedString = sLabelledString;

         int beginIndex = sFormattedString.indexOf( _BEGIN_BRACKET );
         while( beginIndex >= 0 )
            {
            int endIndex = sFormattedString.indexOf( _END_BRACKET, beginIndex );
            if( endIndex < 0 )
               {
               break;
               }

            String sTag = sFormattedString.substring( beginIndex, endIndex + 1 );
            EReportFormatTag tag = getTag( sTag );
            if( tag != null )
               {
               // replace swaps every occurrence of this label at once, and the index text starts
               // at the same position as the label did.
               sFormattedString = sFormattedString.replace( sTag, tag.sIndexTag );
               }

            // Searching resumes one past the current brace, so the index tag just written, or an
            // unknown tag, is not scanned again.
            beginIndex = sFormattedString.indexOf( _BEGIN_BRACKET, beginIndex + 1 );
            }

         return sFormattedString;
         }

      }


   /**
    * Labels for EXECUTION_RESULTS_FORMAT_KEY; several share text with EReportFormatTag but map to
    * other indexes, and {filepath} here belongs to the FILE_NAME constant, which holds an absolute
    * path.
    */
   enum EExecutionResultFormatTag
      {
      LINE_SEPARATOR ("{eol}", "{0}"),
      TEST_TYPE ("{testtype}", "{1}"),
      TEST_SUITE_ID ("{testsuiteid}", "{2}"),
      TEST_ID ("{testid}", "{3}"),
      TEST_NAME ("{testname}", "{4}"),
      TEST_CASE_ID ("{testcaseid}", "{5}"),
      TEST_CASE_NAME ("{testcasename}", "{6}"),
      STATUS ("{status}", "{7}"),
      EXECUTION_TIME ("{executiontime}", "{8}"),
      AUTHOR ("{author}", "{9}"),
      FILE_NAME ("{filepath}", "{10}"),
      START_LINE("{startline}", "{11}");

      public final String sLabelTag;
      public final String sIndexTag;

      private static final char _BEGIN_BRACKET = '{';
      private static final char _END_BRACKET = '}';

      EExecutionResultFormatTag( String labelTag, String indexTag )
         {
         this.sLabelTag = labelTag;
         this.sIndexTag = indexTag;
         }


      public static EExecutionResultFormatTag getTag( String sLabelTag )
         {
         for( EExecutionResultFormatTag tag : values() )
            {
            if( tag.sLabelTag.equalsIgnoreCase( sLabelTag ) )
               return tag;
            }
         return null;
         }


      /**
       * Same conversion as EReportFormatTag.getFormatString but against this enum's labels; for
       * example "{status}{eol}" becomes "{7}{0}".
       */
      public static String getFormatString( String sLabelledString )
         {
         if( sLabelledString == null || sLabelledString.length() < 3 )
            return sLabelledString;

         String sFormattedString = sLabelledString;

         int beginIndex = sFormattedString.indexOf( _BEGIN_BRACKET );
         while( beginIndex >= 0 )
            {
            int endIndex = sFormattedString.indexOf( _END_BRACKET, beginIndex );
            if( endIndex < 0 )
               {
               break;
               }

            String sTag = sFormattedString.substring( beginIndex, endIndex + 1 );
            EExecutionResultFormatTag tag = getTag( sTag );
            if( tag != null )
               {
               sFormattedString = sFormattedString.replace( sTag, tag.sIndexTag );
               }

            beginIndex = sFormattedString.indexOf( _BEGIN_BRACKET, beginIndex + 1 );
            }

         return sFormattedString;
         }

      }


   /**
    * Report output directing report entries to the console.
    */
   private class ConsoleReportOut implements IReportOut
      {

      /**
       * @see IReportOut#println(String)
       */
      @Override
      public void println( String sText )
         {
         // An inner class, so it writes through the enclosing reporter's console.
         _console.writeln( sText );
         }


      /**
       * @see IReportOut#separator()
       */
      @Override
      public void separator()
         {
         // How a separator looks is left to the console.
         _console.separator();
         }


      @Override
      public void println( String sText, MessageSeverity severity )
         {
         // Severity is passed on to the console, unlike in the file sink.
         _console.writeln( sText, severity );
         }


      @Override
      public void separator( MessageSeverity severity )
         {
         _console.separator( severity );
         }


      /**
       * The console outlives the report, so close leaves it open.
       */
      @Override
      public void close()
         {
         // do nothing
         }

      }

   }
