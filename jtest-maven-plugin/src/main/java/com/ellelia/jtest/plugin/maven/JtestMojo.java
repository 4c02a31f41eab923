/*
 * Maven goal that runs the Jtest command line once for the whole reactor. executeMojo logs its
 * parameters, snapshots the reactor projects and plugin supports into a
 * JSONCreator.MavenDescription, reads the user toolchains file and writes the project-details JSON
 * to the data path. Only after that does it check skip and launch the CLI through
 * MojoUtil.runCommand. The projects returned by JSON creation are stored in a field, and
 * getExcludes turns every compilation's test directories into path: exclude patterns. The other
 * overrides convert the string-typed parameters for the AbstractReportingPlugin contract.
 */
package com.ellelia.jtest.plugin.maven;

import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.jtest.plugin.JtestPluginUtil;
import com.ellelia.jtest.plugin.PluginProject;
import com.ellelia.jtest.plugin.maven.naming.DefaultNamingCreator;
import com.ellelia.jtest.plugin.maven.naming.ExpressionNamingCreator;
import com.ellelia.jtest.plugin.maven.naming.INamingCreator;
import com.ellelia.jtest.plugin.maven.pluginsupport.JtestCoverageSupport;
import com.ellelia.jtest.plugin.maven.pluginsupport.ToolchainFileSupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.exec.ExecuteException;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.xml.sax.SAXException;

/**
 * aggregator = true makes Maven run this goal once for the reactor instead of once per module, and
 * the injected reactorProjects list supplies the modules. Test-scope dependency collection and
 * resolution are requested before execution.
 */
@Mojo(name = "jtest",
aggregator = true,
threadSafe = true,
requiresDependencyCollection = ResolutionScope.TEST,
requiresDependencyResolution = ResolutionScope.TEST)
public class JtestMojo extends AbstractReportingPlugin {

  /**
   * Configuration file, e.g. builtin://Recommended Rules
   */
  @Parameter(alias = "config", property = "jtest.config", required = false)
  protected final String config = null;

  /**
   * Should the build fail on an error.
   */
  @Parameter(alias = "fail", property = "jtest.fail", defaultValue = "false", required = false)
  protected final String fail = null;

  /**
   * Should Jtest run in monitor mode.
   */
  @Parameter(alias = "monitor", property = "jtest.monitor", defaultValue = "false", required = false)
  protected final String monitor = null;

  /**
   * Should the test source files be excluded from the analysis.
   */
  @Parameter(alias = "excludeTestSources", property = "jtest.excludeTestSources",
      defaultValue = "true", required = false)
  private final String excludeTestSources = null;

  /**
   * Jtest report location
   */
  @Parameter(alias = "report", property = "jtest.report", required = false)
  protected File report = null;

  /**
   * Base directory of the project.
   */
  @Parameter(defaultValue = "${basedir}", readonly = true)
  private File _basedir;
  
  /**
   * Projects of the reactor.
   */
  @Parameter(defaultValue = "${reactorProjects}", readonly = true)
  private List<MavenProject> _projects;
  
  /**
   * Importing of test reports in coverage action. 
   * Set true to import data always. Set false to prioritize imported data in testmap file. 
   * Default is set to false.
   */
  @Parameter(alias = "forceTestReportsImport", property = "jtest.forceTestReportsImport",
      defaultValue = "false", required = false)
  private Boolean forceTestReportsImport;
  
  /**
   * Stays empty until executeMojo assigns it, so getExcludes adds no test patterns if it is called
   * before that.
   */
  private Collection<PluginProject> _pluginProjects = Collections.emptyList();

  /**
   * {@inheritDoc}
   */
  @Override
  public void executeMojo() throws MojoExecutionException {
    debugLogging();
    JSONCreator.MavenDescription mavenDescription = new JSONCreator.MavenDescription(_projects, _buildPlugins, 
        _testPlugins, getIgnoredCompilationIds(), _localRepository, getNamingCreator(), 
        this.forceTestReportsImport, this.getMavenVersion());
    // Read the user toolchains file.
    try {
        // Failures while reading the toolchains file are only logged. JSON creation and the CLI
        // run still go ahead.
        ToolchainFileSupport.readXML(mavenSession.getRequest().getUserToolchainsFile(), logger);
    } catch (ParserConfigurationException e) {
        logger.error(e);
    } catch (IOException e) {
        logger.error(e);
    } catch (SAXException e) {
        logger.error(e);
    }

    // Runs before the skip check, so the JSON file is written even when execution is skipped. The
    // returned projects are what getExcludes reads later.
    _pluginProjects = JSONCreator.makeJSON(logger,
            getData(),
            mavenDescription,
            JtestCoverageSupport.RUNTIME.EXISTS);

    // When no report location is configured, it defaults to a jtest folder in the current
    // project's build directory, for example target/jtest.
    if (report == null) {
      report = new File(mavenProject.getBuild().getDirectory(), "jtest");
    }

    if (getSkip()) {
      logger.info("Skipping Jtest execution.");
      return;
    }
    // An ExecuteException is rethrown carrying only its message. Any other exception is logged
    // first and then wrapped together with its cause.
    try {
        MojoUtil.runCommand(this, _basedir, logger);
    } catch (ExecuteException ee) {
        throw new MojoExecutionException(ee.getMessage());
    } catch (Exception e) {
        logger.error(e);
        throw new MojoExecutionException(e.getMessage(), e);
    }
  }

  @Override
  public String getConfig() {
    return config;
  }

  @Override
  protected void setReport(File report) {
    this.report = report;
  }

  @Override
  public String getReport() {
    return toAbsolutePath(report);
  }

  /**
   * Adds test-source excludes to the configured ones unless excludeTestSources equals false in any
   * letter case or no projects were inspected.
   */
  @Override
  public String[] getExcludes() {
    String[] excludes = super.getExcludes();
    if (!excludeTestSources.equalsIgnoreCase(Boolean.FALSE.toString())
        && !_pluginProjects.isEmpty()) {
      // A set is used so that a test directory shared by several compilations is added only once.
      Set<String> sExcludedTestPatterns = new HashSet<String>();
      for (PluginProject pluginProject : _pluginProjects) {
        for (ICompilationData compilation : pluginProject.getCompilations()) {
          for (String testDir : compilation.getTests()) {
            sExcludedTestPatterns.add("path:" + testDir);
          }
        }
      }

      // Projects whose compilations list no test directories leave the configured excludes
      // unchanged.
      if (sExcludedTestPatterns.isEmpty()) {
        return excludes;
      }

      // Copies the configured excludes into a growable list. A null array starts an empty one.
      ArrayList<String> lExcludes =
          (null == excludes) ? new ArrayList<String>()
              : new ArrayList<String>(Arrays.asList(excludes));
      // Two or more patterns are written to a testExcludes list file in the temp dir, and only
      // that file's absolute path is added. For test dirs /a/test and /b/test, the file holds
      // path:/a/test and path:/b/test. A single dir /a/test adds path:/a/test directly.
      if (sExcludedTestPatterns.size() > 1) {
        File lstFile = JtestPluginUtil.storeLst(sExcludedTestPatterns,
            new File(getTempDir()), "testExcludes");
        lExcludes.add(lstFile.getAbsolutePath());
        logger.debug("Exclude Test Patterns is stored in "
            + lstFile.getAbsolutePath() + "file");
      } else {
        lExcludes.addAll(sExcludedTestPatterns);
        logger.debug("Exclude Test Patterns:");
        for (String sExcludedTestPattern : sExcludedTestPatterns) {
          logger.debug("  " + sExcludedTestPattern);
        }

      }
      return lExcludes.toArray(new String[lExcludes.size()]);
    }
    return excludes;
  }

  @Override
  public String getTempDir() {
    // The temp dir, and with it the place where the testExcludes list file is stored, is the Jtest
    // directory.
    return getJtestDir();
  }

  @Override
  public Boolean getFail() {
    // fail and monitor are bound as strings and converted here by JtestPluginUtil.parseBoolean.
    return JtestPluginUtil.parseBoolean(fail);
  }

  @Override
  public Boolean getMonitor() {
    return JtestPluginUtil.parseBoolean(monitor);
  }
  
  /**
   * A configured projectNameTemplate selects the expression-based naming creator. Without one, the
   * default creator is used.
   */
  private INamingCreator getNamingCreator() {
      if ( null == projectNameTemplate) {
          return new DefaultNamingCreator();
      } else {
          return new ExpressionNamingCreator(projectNameTemplate);
      }
  }

  /**
   * Debug output of the reactor project ids and every parameter. Null string and file parameters
   * print as empty text through the MojoUtil helpers, and null arrays or lists print only their
   * heading.
   */
  private void debugLogging() {
    logger.debug("List of visible projects:");
    for (MavenProject project : _projects) {
        logger.debug("  " + project.getId());
    }
    logger.debug("List of parameters:");
    logger.debug("  config: " + MojoUtil.getValueOrEmptyStringIfNull(config));
    logger.debug("  fail: " + MojoUtil.getValueOrEmptyStringIfNull(fail));
    logger.debug("  excludeTestSources: "
        + MojoUtil.getValueOrEmptyStringIfNull(excludeTestSources));
    logger.debug("  report: " +
        MojoUtil.getAbsolutePathOrEmptyStringIfNull(report));
    logger.debug("  home: "
        + MojoUtil.getAbsolutePathOrEmptyStringIfNull(home));
    logger.debug("  skip: " + MojoUtil.getValueOrEmptyStringIfNull(skip));
    logger.debug("  publish: " + MojoUtil.getValueOrEmptyStringIfNull(publish));
    logger.debug("  projectNameTemplate: "
        + MojoUtil.getValueOrEmptyStringIfNull(projectNameTemplate));
    logger.debug("  showDetails: "
        + MojoUtil.getValueOrEmptyStringIfNull(showDetails));
    logger.debug("  dataUpdate: "
        + MojoUtil.getValueOrEmptyStringIfNull(dataUpdate));

    logger.debug("  excludes:");
    if (excludes != null) {
      for (String sExclude : excludes) {
        logger.debug("    " + sExclude);
      }
    }
    logger.debug("  includes:");
    if (includes != null) {
      for (String sInclude : includes) {
        logger.debug("    " + sInclude);
      }
    }
    logger.debug("  resources:");
    if (resources != null) {
      for (String sResource : resources) {
        logger.debug("Jtest:     " + sResource);
      }
    }
    logger.debug("  settings:");
    if (settingsList != null) {
      for (File settingsFile : settingsList) {
        logger.debug("    " + settingsFile.getAbsolutePath());
      }
    }
  }
}
