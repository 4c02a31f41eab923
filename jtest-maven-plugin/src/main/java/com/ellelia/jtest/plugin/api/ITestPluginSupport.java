package com.ellelia.jtest.plugin.api;

import com.ellelia.jtest.plugin.TestOutcome;
import com.ellelia.jtest.plugin.maven.LogWrapper;

import java.util.Set;

import org.apache.maven.project.MavenProject;

/**
 * A Maven plugin that leaves test outcomes (reports, coverage data) in a project (a Plexus component of this
 * role, injected into the mojos as a list).
 */
public interface ITestPluginSupport {

  /**
   * @param forceTestReportsImport look in the default report folder even when the plugin is not declared
   * @return the outcomes found for the project
   */
  Set<TestOutcome> getOutcomes(MavenProject mavenProject, LogWrapper logger, boolean forceTestReportsImport);

  /**
   * @return the artifact id of the plugin (or the id of the outcome kind)
   */
  String getPluginId();
}
