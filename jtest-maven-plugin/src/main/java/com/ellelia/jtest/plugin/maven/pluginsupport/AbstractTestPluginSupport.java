/*
 * Finds the JUnit-style XML report files written by one test plugin in a Maven project. Subclasses
 * supply the plugin id, the configuration tag that holds the report directory, and the default
 * report directory name. getOutcomes merges the project's build plugins with its plugin-management
 * plugins and keeps those whose artifactId matches. An inner Collector then scans one directory
 * for each execution of those plugins, or the default directory when the force flag is set and no
 * matching plugin exists. Each directory that holds XML files produces one "junit" outcome. The
 * projectName field is shared with the Collector for log messages, and each getOutcomes call
 * overwrites it before collecting.
 */
package com.ellelia.jtest.plugin.maven.pluginsupport;

import com.ellelia.jtest.plugin.TestOutcome;
import com.ellelia.jtest.plugin.XmlDirectoryScanner;
import com.ellelia.jtest.plugin.api.ITestPluginSupport;
import com.ellelia.jtest.plugin.maven.LogWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.maven.model.Build;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.PluginManagement;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.xml.Xpp3Dom;

abstract class AbstractTestPluginSupport implements ITestPluginSupport {

    /**
     * This field is used in order to get project name for building logger messages.
     */
    private String projectName = "";

    /**
     * Holds the inputs of one getOutcomes call. As an inner class it reads the outer projectName
     * and the subclass's abstract settings.
     */
    class Collector {

      private final LogWrapper _logger;

      private final List<Plugin> _plugins;

      private final MavenProject _project;

      /**
       * When set, the default report directory is scanned even though no matching plugin was
       * found.
       */
      private final boolean _forceTestReportsImport;

      Collector(MavenProject project, List<Plugin> plugins, LogWrapper logger, boolean forceTestReportsImport) {
          this._project = project;
          this._plugins = plugins;
          this._logger = logger;
          this._forceTestReportsImport = forceTestReportsImport;
      }

      /**
       * Joins the build directory and the subclass's default directory; with build directory
       * /p/target and default directory R, the result is /p/target/R. Callers must first check
       * that the build and its directory exist.
       */
      String getDefaultReportDir() {
          return _project.getBuild().getDirectory()
              + File.separator
              + getDefaultDirectory();
      }

      /**
       * Only the execution's own configuration is read, so a report directory set at plugin level
       * is not used here.
       */
      List<TestOutcome> processExecution(PluginExecution execution, String defaultReportDirectory) {
          Xpp3Dom executionConfiguration = (Xpp3Dom) execution.getConfiguration();
          if (executionConfiguration == null) {
              this._logger.debug("Configuration Plugin Execution for " + getPluginId() + " in " + AbstractTestPluginSupport.this.projectName + " don't exist, default is used");
              return scanDir(defaultReportDirectory);
          }
          // Returns every child with the directory tag name; if the tag is repeated, only the last
          // occurrence counts.
          Xpp3Dom[] reportsDirectoriesXml = executionConfiguration.getChildren(getDirectoryTagName());
          if (reportsDirectoriesXml != null && reportsDirectoriesXml.length > 0) {
              Xpp3Dom lastElement = reportsDirectoriesXml[reportsDirectoriesXml.length - 1];
              this._logger.debug("Configuration Plugin Execution for " + getPluginId() + " in " + AbstractTestPluginSupport.this.projectName + " has more than one directory, lastElement is used");
              String reportsDirectory = lastElement.getValue();
              // A blank or value-less tag falls back to the default directory.
              return scanDir(reportsDirectory == null || reportsDirectory.isEmpty() ? defaultReportDirectory : reportsDirectory);
          } else {
              this._logger.debug("Configuration Plugin Execution for " + getPluginId() + " in " + AbstractTestPluginSupport.this.projectName + " is empty, default is used");
              return scanDir(defaultReportDirectory);
          }
      }

      /**
       * A missing path, or a path that is a plain file, yields no outcome. Otherwise all XML files
       * found under the directory are grouped into a single "junit" outcome.
       */
      List<TestOutcome> scanDir(String sDirectory) {
          File dir = new File(sDirectory);
          if (!(dir.exists() && dir.isDirectory())) {
              this._logger.debug(String.format("Reports directory for [%s] plugin  : %s is not found.", getPluginId(), sDirectory));
              return Collections.emptyList();
          }
          final List<File> xmlReports = XmlDirectoryScanner.scanForXml(dir);
          if (xmlReports.isEmpty()) {
              return Collections.emptyList();
          }
          return Collections.singletonList(
              new TestOutcome("junit",
                  XmlDirectoryScanner.asPaths(xmlReports)
              ));
      }

      /**
       * The insertion-ordered set keeps outcomes in plugin and execution order.
       */
      private Set<TestOutcome> collect() {
          final Set<TestOutcome> collectedOutcomes = new LinkedHashSet<>();

          // Returning early here also skips the forced default scan, because that scan needs the
          // build directory.
          if (isBuildDirectoryMissing()) return Collections.emptySet();

          for (Plugin plugin : this._plugins) {
              collectedOutcomes.addAll(processPlugin(plugin));
          }
          // The forced scan runs only when the filtered plugin list is empty. If matching plugins
          // exist but none have executions, nothing is scanned.
          if (_forceTestReportsImport && this._plugins.isEmpty()) {
              _logger.debug("forceTestReportsImport flag is enabled. Default location is used for " + getPluginId() + "!");
              collectedOutcomes.addAll(scanDir(getDefaultReportDir()));
          }
          return collectedOutcomes;
      }

      private boolean isBuildDirectoryMissing() {
          final Build build = _project.getBuild();
          if (build == null) {
              this._logger.debug("Build section is missing in " + AbstractTestPluginSupport.this.projectName + " project");
              return true;
          }
          String sDirectory = build.getDirectory();
          if (sDirectory == null) {
              this._logger.debug("Build directory is missing in " + AbstractTestPluginSupport.this.projectName + " project");
              return true;
          }
          return false;
      }

      private boolean isExecuted(Plugin plugin) {
          List<PluginExecution> pluginExecutions = plugin.getExecutions();
          return pluginExecutions != null && !pluginExecutions.isEmpty();
      }

      /**
       * The default directory is computed once and shared by all executions of the plugin.
       */
      private Set<TestOutcome> processExecutions(List<PluginExecution> executions) {
          final String defaultReportDirectory = getDefaultReportDir();
          final Set<TestOutcome> outcomes = new LinkedHashSet<>(executions.size());
          for (PluginExecution pluginExecution : executions) {
              outcomes.addAll(processExecution(pluginExecution, defaultReportDirectory));
          }
          return outcomes;
      }

      private Set<TestOutcome> processPlugin(Plugin plugin) {
          final String pluginId = plugin.getArtifactId();
          this._logger.debug("Plugin " + pluginId + " found in " + AbstractTestPluginSupport.this.projectName + " project");
          if (!isExecuted(plugin)) {
              this._logger.debug("Plugin " + pluginId + " is not executed in " + AbstractTestPluginSupport.this.projectName + " project");
              return Collections.emptySet();
          }
          return processExecutions(plugin.getExecutions());
      }

    }

    /**
     * The configuration element name that holds the report directory inside an execution's
     * configuration.
     */
    abstract String getDirectoryTagName();

    /**
     * The directory name, relative to the build directory, used when no report directory is
     * configured.
     */
    abstract String getDefaultDirectory();

    /**
     *  In context of maven, folder of analysed results is retrieved from the
     *  plugin configuration of the analysed module or its build directory.
     *
     * {@inheritDoc}
     */
    @Override
    public Set<TestOutcome> getOutcomes(MavenProject mavenProject, LogWrapper logger, boolean forceTestReportsImport) {
        // Set before collecting, because the Collector's log messages read this field.
        projectName = mavenProject.getName();
        logger.debug(String.format("Collecting test results [%s] for %s", getPluginId(), projectName));
        List<Plugin> buildPlugins = getBuildPlugins(mavenProject);
        // Having no plugins is only logged, since the forced import may still scan the default
        // directory.
        if (buildPlugins.size() < 1) logger.debug("Plugins are not found in " + projectName + " project");
        return collect(mavenProject, buildPlugins, logger, forceTestReportsImport);
    }

    /**
     * Matches on artifactId alone, so plugins with the same artifactId from any group are kept.
     */
    private List<Plugin> filter(List<Plugin> buildPlugins) {
        final List<Plugin> suitablePlugins = new ArrayList<>();
        for (Plugin plugin : buildPlugins) {
            if (getPluginId().equals(plugin.getArtifactId())) {
                suitablePlugins.add(plugin);
            }
        }
        return suitablePlugins;
    }

    private List<Plugin> getBuildPlugins(MavenProject mavenProject) {
        // The project's list is copied so that appending management plugins does not change it. A
        // plugin declared in both places appears twice and its executions are processed twice.
        List<Plugin> buildPlugins = new ArrayList<>(mavenProject.getBuildPlugins());
        PluginManagement pluginManagement = mavenProject.getPluginManagement();
        if (pluginManagement != null) {
            List<Plugin> managementPlugins = pluginManagement.getPlugins();
            if (managementPlugins != null && managementPlugins.size() > 0) buildPlugins.addAll(managementPlugins);
        }
        return filter(buildPlugins);
    }

    private Set<TestOutcome> collect(MavenProject project, List<Plugin> plugins, LogWrapper logger, boolean forceTestReportsImport) {
        final Collector collector = new Collector(project, plugins, logger, forceTestReportsImport);
        return collector.collect();
    }


}
