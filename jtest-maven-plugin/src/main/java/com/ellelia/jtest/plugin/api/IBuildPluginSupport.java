package com.ellelia.jtest.plugin.api;

import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.project.MavenProject;

/**
 * A Maven build plugin whose configuration describes compilations of a project (a Plexus component of this
 * role, injected into the mojos as a list).
 */
public interface IBuildPluginSupport {

  /**
   * @param ignoredExecutionIds ids of executions that are left out
   * @return the compilations of the project that this plugin describes
   */
  List<IPluginCompilation> getCompilations(MavenProject project, ArtifactRepository localRepository,
      Set<String> ignoredExecutionIds);

  /**
   * @return the test source roots seen by {@link #getCompilations}
   */
  List<String> getTestSourcepaths();
}
