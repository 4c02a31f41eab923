/*
 * Gathers test run artifacts for the support package, with each kind gated by its own boolean
 * preference. getEntries reads the include flags and takes the outcome files and the text report
 * from the context data collector service. It takes the test configuration from a Jtest
 * application context. Entries are appended in a fixed order: outcomes, configuration, report.xml,
 * text report, coverage, metrics, mldata. Outcome files get a collision-free package path from
 * createOutcomesTargetLocation, and the configuration is first written to a temporary properties
 * file. Missing files and disabled flags are logged and skipped rather than failing the package.
 */
package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.controller.api.run.ITestingSessionHistory;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.jtest.xtest.common.io.FileUtil;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds test outcomes, test configuration and reports into support package.
 */
public class JtestTestOutcomesTechSupportItem extends JtestTechSupportItem implements IJtestLogger {

  /** Default name of report */
  private static final String _REPORT_XML_FILENAME = "report.xml"; //$NON-NLS-1$
  /** Default name of coverage */
  private static final String _COVERAGE_XML_FILENAME = "coverage.xml";
  /** Default name of metrics */
  private static final String _METRICS_XML_FILENAME = "metrics.xml";
  /** Default name of mldata */
  private static final String _MLDATA_XML_FILENAME = "mldata.xml";
  /** Folder for test outcomes */
  private static final String _OUTCOMES = "outcomes"; //$NON-NLS-1$
  /** Folder separator */
  private static final String _FOLDER_SEPARATOR = "/"; //$NON-NLS-1$


  /**
   * Adds test oucomes (test execution, test configuration and reports) into
   * support package
   * <ul>
   * <li>test outcomes entries</li>
   * <li>test configuration entries</li>
   * <li>report entry (optional, according to settings)</li>
   * </ul>
   */
  @Override
  public TechSupportPackageEntry[] getEntries( IParasoftServiceContext context )
      throws TechSupportPackageCreationException {
    // Boolean.parseBoolean yields true only for "true" in any letter case, so an unset property
    // (null) or any other value turns that category off.
    boolean bIncludeTestOutcomes = Boolean.parseBoolean( context.getPreferences().getProperty(
        IConfigurationConsts.TECHSUPPORT_INCLUDE_TEST_OUTCOMES_PROPERTY ) );
    boolean bIncludeReport = Boolean.parseBoolean( context.getPreferences().getProperty(
        IConfigurationConsts.TECHSUPPORT_INCLUDE_REPORT_XML_PROPERTY ) );
    boolean bIncludeCoverage = Boolean.parseBoolean( context.getPreferences().getProperty(
        IConfigurationConsts.TECHSUPPORT_INCLUDE_COVERAGE_XML_PROPERTY ) );
    boolean bIncludeMetrics = Boolean.parseBoolean( context.getPreferences().getProperty(
        IConfigurationConsts.TECHSUPPORT_INCLUDE_METRICS_XML_PROPERTY ) );
    boolean bIncludeMLdata = Boolean.parseBoolean( context.getPreferences().getProperty(
        "jtest.techsupport.include.mldata" ) ); //$NON-NLS-1$
    boolean bIncludeConfiguration = Boolean.parseBoolean( context.getPreferences().getProperty(
        IConfigurationConsts.TECHSUPPORT_INCLUDE_CONFIGURATION_PROPERTY ) );
    ArrayList<TechSupportPackageEntry> cEntries = new ArrayList<>();
    File aTestOutcomeFile[] = null;
    ITestConfiguration testConfiguration = null;
    File textReportFile = null;
    // Without the collector service, aTestOutcomeFile and textReportFile stay null, and the
    // helpers below then contribute nothing for them.
    IJtestContextRelatedDataCollectorService contextDataCollector = ServiceUtil.getService(
        IJtestContextRelatedDataCollectorService.class, context );
    if( contextDataCollector != null ) {
      ITestingSessionHistory testingSessionHistory = contextDataCollector.getTestingSessionHistory();
      aTestOutcomeFile = testingSessionHistory.getTestOutcomeFiles();
      textReportFile = contextDataCollector.getTextReportFile();
    }
    // The configuration is only available when the context is a Jtest application context;
    // otherwise testConfiguration stays null and getTestConfiguration only logs a warning.
    if( context instanceof IJtestApplicationContext ) {
      IJtestApplicationContext jtestContext = (IJtestApplicationContext)context;
      testConfiguration = jtestContext.getTestConfiguration();
    }
    if( bIncludeTestOutcomes ) {
      cEntries.addAll( getTestOutcomesFiles( aTestOutcomeFile ) );
    }
    else {
      info( "Techsupport including test outcomes is disabled" );
    }
    if( bIncludeConfiguration ) {
      cEntries.addAll( getTestConfiguration( testConfiguration, context ) );
    }
    else {
      info( "Techsupport including test configuration is disabled" );
    }
    // Without a report location this returns early with only the outcome and configuration
    // entries. That drops report.xml, coverage, metrics and mldata, and also the text report, even
    // though the text report's path does not depend on reportsDir.
    String reportLocation = context.getPreferences().getProperty( IConfigurationConsts.REPORT_PROPERTY );
    if( reportLocation == null ) {
      warn( "Report location is empty, skipping..." ); //$NON-NLS-1$
      return cEntries.toArray( new TechSupportPackageEntry[cEntries.size()] );
    }
    File reportsDir = new File( reportLocation );
    if( bIncludeReport ) {
      File reportFile = new File( reportsDir, _REPORT_XML_FILENAME );
      if( !reportFile.exists() || !reportFile.isFile() ) {
        warn( "Report file location: " + reportFile.getPath() //$NON-NLS-1$
            + " does not exist or is not a file, skipping..." ); //$NON-NLS-1$
      }
      else {
        cEntries.add( new TechSupportPackageEntry( reportFile ) );
      }
    }
    else {
      info( "Techsupport including report xml is disabled" );
    }
    // The text report has no flag of its own; it rides on the report.xml flag and is added even
    // when report.xml itself is absent.
    if( bIncludeReport && textReportFile != null ) {
      if( !textReportFile.exists() || !textReportFile.isFile() ) {
        warn( "Report file location: " + textReportFile.getPath()
            + " does not exist or is not a file, skipping..." );
      }
      else {
        cEntries.add( new TechSupportPackageEntry( textReportFile ) );
      }
    }
    // Coverage, metrics and mldata are all looked up directly in the report directory by fixed
    // names, and an absent file is only logged at info level.
    if( bIncludeCoverage ) {
      File coverageFile = new File( reportsDir, _COVERAGE_XML_FILENAME );
      if( !coverageFile.exists() || !coverageFile.isFile() ) {
        info( "Coverage file location: " + coverageFile.getPath()
            + " does not exist or is not a file, skipping..." );
      }
      else {
        cEntries.add( new TechSupportPackageEntry( coverageFile ) );
      }
    }
    else {
      info( "Techsupport including coverage xml is disabled" );
    }
    if( bIncludeMetrics ) {
      File metricsFile = new File( reportsDir, _METRICS_XML_FILENAME );
      if( !metricsFile.exists() || !metricsFile.isFile() ) {
        info( "Metrics file location: " + metricsFile.getPath()
            + " does not exist or is not a file, skipping..." );
      }
      else {
        cEntries.add( new TechSupportPackageEntry( metricsFile ) );
      }
    }
    else {
      info( "Techsupport including metrics xml is disabled" );
    }
    if( bIncludeMLdata ) {
      File mldataFile = new File( reportsDir, _MLDATA_XML_FILENAME );
      if( !mldataFile.exists() || !mldataFile.isFile() ) {
        info( "MLdata file location: " + mldataFile.getPath()
            + " does not exist or is not a file, skipping..." );
      }
      else {
        cEntries.add( new TechSupportPackageEntry( mldataFile ) );
      }
    }
    else {
      info( "Techsupport including mldata xml is disabled" );
    }
    return cEntries.toArray( new TechSupportPackageEntry[cEntries.size()] );
  }

  /**
   * Creates path for the specified test outcome file
   * <p>
   * Path is build according to schema:
   * <code>'outcomes/'&lt;parentFolderName&gt;'_'&lt;parentFolderHashCode&gt;'/'&lt;outcomeFileName&gt;</code>
   * <ul>
   * <li>parentFolderName - name of folder where outcome file is located</li>
   * <li>parentFolderHashCode - hash code of full name of folder where outcome
   * file is located (for distinguishing files with the same store path).
   * <li>outcomeFileName - name of outcome file</li>
   * </ul>
   */
  private String createOutcomesTargetLocation( File testOutcomeFile ) {
    // Example: for "/a/b/run1/t.xml", the parent name is "run1" and its path is "/a/b/run1",
    // giving "outcomes/run1_<abs of hash of "/a/b/run1">/t.xml". Two outcome folders both named
    // "run1" in different places therefore get different hash suffixes and do not overwrite each
    // other in the package.
    File parentFolder = testOutcomeFile.getParentFile();
    return _OUTCOMES + _FOLDER_SEPARATOR + parentFolder.getName() + '_'
        + Math.abs( parentFolder.getPath().hashCode() ) + _FOLDER_SEPARATOR + testOutcomeFile.getName();
  }

  /**
   * Creates list of entries for test outcomes.
   * 
   * @param aTestOutcomeFile
   *          Array of files contains test outcomes.
   * @return List of entries, where file location points to test output path,
   *         and package location points to outcomes/fileName path.
   */
  private List<TechSupportPackageEntry> getTestOutcomesFiles( File aTestOutcomeFile[] ) {
    ArrayList<TechSupportPackageEntry> cEntries = new ArrayList<>();
    // A null array, for example when the collector service was missing, yields an empty list
    // rather than an exception.
    if( aTestOutcomeFile == null ) {
      return cEntries;
    }
    for( File testOutcomeFile : aTestOutcomeFile ) {
      // Null elements are skipped individually, so the other outcome files are still included.
      if( testOutcomeFile != null ) {
        String sTargetLocation = createOutcomesTargetLocation( testOutcomeFile );
        // The two-argument entry keeps the original file on disk but stores it under the computed
        // package path, and the mapping is logged for tracing.
        cEntries.add( new TechSupportPackageEntry( testOutcomeFile, sTargetLocation ) );
        info( "Outcome file: " + testOutcomeFile.getAbsolutePath() + " included as: " + sTargetLocation );
      }
    }
    return cEntries;

  }

  /**
   * Creates list of entries for test configuration.
   * 
   * @param testConfiguration
   *          Jtest configuration.
   * @param context
   *          Service context.
   * @return List of entries containing temporary configuration properties file.
   */
  private List<TechSupportPackageEntry> getTestConfiguration(
      ITestConfiguration testConfiguration,
      IParasoftServiceContext context ) {
    ArrayList<TechSupportPackageEntry> cEntries = new ArrayList<>();
    File tmpConfigurationFile = null;
    // With no configuration, no temporary file is created, tmpConfigurationFile stays null and the
    // null check below returns the empty list.
    if( testConfiguration != null ) {
      FileOutputStream fos = null;
      try {
        tmpConfigurationFile = FileUtil.createTempFile( context, "configuration_" ); //$NON-NLS-1$
        fos = new FileOutputStream( tmpConfigurationFile );
        // Properties.store writes the given text as a leading comment line, followed by every
        // property as key=value.
        testConfiguration.getProperties().store( fos,
            "Temporary created configuration file for Technical Support purposes" );
        fos.flush();
      }
      catch( IOException exc ) {
        error( "Cannot create temporary configuration properties, skipping...", exc ); //$NON-NLS-1$
        // On a write failure the list is returned empty and no partial configuration file is
        // added; the finally block still closes the stream.
        return cEntries;
      }
      finally {
        IOUtils.close( fos );
      }
    }
    if( tmpConfigurationFile == null ) {
      warn( "Configuration file location is null, skipping..." ); //$NON-NLS-1$
      return cEntries;
    }
    // This guards against a temporary file that was created but is gone by the time the entry
    // would be built.
    if( !tmpConfigurationFile.exists() ) {
      warn( "Configuration file location: " + tmpConfigurationFile.getPath()
          + " does not exist, skipping..." ); //$NON-NLS-1$
      return cEntries;
    }
    // The temporary file is renamed in the package to a fixed "configuration.properties", so the
    // temporary name never appears in it.
    cEntries.add( new TechSupportPackageEntry( tmpConfigurationFile, "configuration.properties", //$NON-NLS-1$
        true, new File[0] ) );
    return cEntries;
  }
}
