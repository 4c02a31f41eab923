/*
 * Contributes test-run artifacts to a support package, each kind gated by its own preference flag.
 * The artifacts are the last session's test outcome files, a properties file written from the
 * current test configuration, and the report, coverage and metrics XML files from the report
 * directory. getEntries reads all flags first and fetches the outcome files and the configuration
 * from the context when it is the application-context subtype. It then appends entries in that
 * order, delegating outcomes to getTestOutcomesFiles and configuration to getTestConfiguration. A
 * missing report location ends the method early but keeps what was already collected.
 */
package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.jtest.xtest.common.io.FileUtil;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test outcome xml files included in Jtest technical support package
 */
public class JtestTestOutcomesTechSupportItem implements ITechSupportItem
{
  /**
   * Report xml file name
   */
  private static final String _REPORT_XML_FILENAME = "report.xml"; //$NON-NLS-1$
  /**
   * Coverage xml file name
   */
  private static final String _COVERAGE_XML_FILENAME = "coverage.xml"; //$NON-NLS-1$
  /**
   * Metrics xml file name
   */
  private static final String _METRICS_XML_FILENAME = "metrics.xml"; //$NON-NLS-1$
  /**
   * Test outcomes directory in the tech support archive
   */
  private static final String _OUTCOMES = "outcomes"; //$NON-NLS-1$
  /**
   * The folder separator in the tech support archive
   */
  private static final String _FOLDER_SEPARATOR = "/"; //$NON-NLS-1$

  public void updateState( IParasoftServiceContext oContext, boolean blnProblemOccurred ) {
    // ignore
  }

  /**
   * @return  the entries to include into the auto-collected report.
   *          This list contains test outcome xml files and report xml, coverage xml and
   *          metrics xml in report dir that exist.
   */
  public TechSupportPackageEntry[] getEntries( IParasoftServiceContext oContext ) throws TechSupportPackageCreationException {
    // Each flag is false unless its property is present and equals true ignoring case, so every
    // kind of artifact is excluded by default.
    boolean blnIncludeTestOutCome = Boolean.parseBoolean(oContext.getPreferences().getProperty("jtest.techsupport.include.testoutcomes")); //$NON-NLS-1$
    boolean blnIncludeReport = Boolean.parseBoolean(oContext.getPreferences().getProperty("jtest.techsupport.include.report")); //$NON-NLS-1$
    boolean blnIncludeCoverage = Boolean.parseBoolean(oContext.getPreferences().getProperty("jtest.techsupport.include.coverage")); //$NON-NLS-1$
    boolean blnIncludeMetrics = Boolean.parseBoolean(oContext.getPreferences().getProperty("jtest.techsupport.include.metrics")); //$NON-NLS-1$
    boolean blnIncludeConfiguration = Boolean.parseBoolean(oContext.getPreferences().getProperty("jtest.techsupport.include.configuration")); //$NON-NLS-1$

    List<TechSupportPackageEntry> oFilesToInclude = new ArrayList<TechSupportPackageEntry>();

    ITestConfiguration oLastTestConfiguration = null;
    File[] oLastTestOutcomeFiles = null;
    // With any other context type both values stay null, and the helpers below then contribute
    // nothing even when their flags are on.
    if (oContext instanceof IJtestApplicationContext) {
      IJtestApplicationContext oJtestContext = (IJtestApplicationContext) oContext;
      oLastTestOutcomeFiles = oJtestContext.getTestingSessionHistory().getTestOutcomeFiles();
      oLastTestConfiguration = oJtestContext.getTestConfiguration();
    }

    // handle test outcomes files
    if (blnIncludeTestOutCome) {
      oFilesToInclude.addAll(getTestOutcomesFiles(oLastTestOutcomeFiles));
    } else {
      Logger.getLogger().info("Techsupport including test outcomes is disabled."); //$NON-NLS-1$
    }

    // handle test configuration properties from last stored configuration of session
    if (blnIncludeConfiguration) {
      oFilesToInclude.addAll(getTestConfiguration(oLastTestConfiguration, oContext));
    } else {
      Logger.getLogger().info("Techsupport including test configuration is disabled."); //$NON-NLS-1$
    }

    // handle report dir files
    String strReportDirectoryPath = oContext.getPreferences().getProperty("report.location"); //$NON-NLS-1$
    // Returning here skips the report, coverage and metrics files but still returns the outcome
    // and configuration entries gathered above, which is why those are collected first.
    if (strReportDirectoryPath == null) {
      Logger.getLogger().warn("Report location is empty, skipping..."); //$NON-NLS-1$
      return (TechSupportPackageEntry[]) oFilesToInclude.toArray(new TechSupportPackageEntry[oFilesToInclude.size()]);
    }

    // The three XML files are looked up by fixed names directly inside this directory. Each is
    // added only if it exists as a regular file, independently of the others.
    File oReportDir = new File(strReportDirectoryPath);
    if (blnIncludeReport) {
      File oReport = new File(oReportDir, _REPORT_XML_FILENAME);
      if (!oReport.exists() || !oReport.isFile()) {
        Logger.getLogger().warn("Report file location: " + oReport.getPath() + " does not exists or is not a file, skipping..."); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else {
        oFilesToInclude.add(new TechSupportPackageEntry(oReport));
      }
    }
    else {
      Logger.getLogger().info("Techsupport including report xml is disabled."); //$NON-NLS-1$
    }

    if (blnIncludeCoverage) {
      File oCoverage = new File(oReportDir, _COVERAGE_XML_FILENAME);
      if (!oCoverage.exists() || !oCoverage.isFile()) {
        // A missing coverage or metrics file is logged at info level, while a missing report is
        // logged as a warning.
        Logger.getLogger().info("Coverage file location: " + oCoverage.getPath() + " does not exists or is not a file, skipping..."); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else {
        oFilesToInclude.add(new TechSupportPackageEntry(oCoverage));
      }
    } else {
      Logger.getLogger().info("Techsupport including coverage xml is disabled."); //$NON-NLS-1$
    }

    if (blnIncludeMetrics) {
      File oMetrics = new File(oReportDir, _METRICS_XML_FILENAME);
      if (!oMetrics.exists() || !oMetrics.isFile()) {
        Logger.getLogger().info("Metrics file location: " + oMetrics.getPath() + " does not exists or is not a file, skipping..."); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else {
        oFilesToInclude.add(new TechSupportPackageEntry(oMetrics));
      }
    } else {
      Logger.getLogger().info("Techsupport including metrics xml is disabled."); //$NON-NLS-1$
    }

    return (TechSupportPackageEntry[]) oFilesToInclude.toArray(new TechSupportPackageEntry[oFilesToInclude.size()]);
  }

  /**
   * @return {@code null}
   */
  public String getDisplayName() {
    return null;
  }

  /**
   * @return {@code null}
   */
  public String getItemKey() {
    return null;
  }

  /**
   * Composes a target location for the given file.
   *
   * @param  oFile
   *         the file for which a target location is created
   *
   * @return a unique target location for the given file
   */
  private String createOutcomesTargetLocation( File oFile ) {
    File oParentDir = oFile.getParentFile();
    // The parent directory's name plus the absolute hash of its full path keeps same-named outcome
    // files from different directories apart. For /runs/a/out.xml and /runs/b/out.xml the targets
    // become outcomes/a_<hash of /runs/a>/out.xml and outcomes/b_<hash of /runs/b>/out.xml, with /
    // as the archive separator on every platform.
    return _OUTCOMES + _FOLDER_SEPARATOR + oParentDir.getName() + "_" + Math.abs(oParentDir.getPath().hashCode()) + _FOLDER_SEPARATOR + oFile.getName(); //$NON-NLS-1$
  }

  /**
   * Maps each non-null outcome file to an entry placed under the outcomes folder of the archive. A
   * null array yields an empty list, and null elements are skipped.
   */
  private List<TechSupportPackageEntry> getTestOutcomesFiles(File[] oLastTestOutcomeFiles) {
    List<TechSupportPackageEntry> oFilesToInclude = new ArrayList<TechSupportPackageEntry>();
    if (oLastTestOutcomeFiles == null) {
      return oFilesToInclude;
    }

    for (File oFile : oLastTestOutcomeFiles) {
      if (oFile != null) {
        oFilesToInclude.add(new TechSupportPackageEntry(oFile, createOutcomesTargetLocation(oFile)));
      }
    }

    return oFilesToInclude;
  }

  /**
   * Writes the configuration's properties to a fresh temporary file and returns it as a single
   * entry named configuration.properties. It returns an empty list when there is no configuration,
   * when the write fails with an IOException, or when the file is not on disk afterwards.
   */
  private List<TechSupportPackageEntry> getTestConfiguration(ITestConfiguration oLastTestConfiguration, IParasoftServiceContext oContext) {
    List<TechSupportPackageEntry> oFilesToInclude = new ArrayList<TechSupportPackageEntry>();

    File oConfigurationProp = null;
    if (oLastTestConfiguration != null) {
      FileOutputStream oFileOutputStream = null;
      try {
        oConfigurationProp = FileUtil.createTempFile(oContext, "configuration_"); //$NON-NLS-1$
        oFileOutputStream = new FileOutputStream(oConfigurationProp);
        // The header text passed to store marks the written file as generated for the support
        // package.
        oLastTestConfiguration.getProperties().store(oFileOutputStream, "Temporary created configuration file for Technical Support purposes"); //$NON-NLS-1$
        oFileOutputStream.flush();
      }
      catch (IOException e) {
        Logger.getLogger().error("Cannot create temporary configuration properties, skipping...", e); //$NON-NLS-1$
        return oFilesToInclude;
      }
      finally {
        // Runs on both the success and failure paths, so the stream is closed before the file is
        // checked or returned.
        IOUtils.close(oFileOutputStream);
      }
    }

    // A null file here means no configuration was passed in, since a failed write already returned
    // from the catch block above.
    if (oConfigurationProp == null) {
      Logger.getLogger().warn("Configuration file location is null, skipping..."); //$NON-NLS-1$
      return oFilesToInclude;
    }
    if (!oConfigurationProp.exists()) {
      Logger.getLogger().warn("Configuration file location: " + oConfigurationProp.getPath() + " does not exists, skipping..."); //$NON-NLS-1$ //$NON-NLS-2$
      return oFilesToInclude;
    }

    oFilesToInclude.add(new TechSupportPackageEntry(oConfigurationProp, "configuration.properties", true, new File[0])); //$NON-NLS-1$

    return oFilesToInclude;
  }
}
