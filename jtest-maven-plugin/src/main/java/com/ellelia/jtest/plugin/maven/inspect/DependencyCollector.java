package com.ellelia.jtest.plugin.maven.inspect;

import java.util.ArrayList;
import java.util.List;

import org.apache.maven.model.Dependency;
import org.apache.maven.project.MavenProject;

/**
 * The dependencies a Maven project declares, as artifacts that can be matched with the projects of the reactor.
 */
final class DependencyCollector {

  private static final String TEST_SCOPE = "test";

  private DependencyCollector() {
  }

  /**
   * @return the declared dependencies that the main code sees (every scope but test)
   */
  static List<BuildArtifact> collectDependencies(MavenProject project) {
    return collect(project, false);
  }

  /**
   * @return every declared dependency, test scope included
   */
  static List<BuildArtifact> collectTestDependencies(MavenProject project) {
    return collect(project, true);
  }

  private static List<BuildArtifact> collect(MavenProject project, boolean bWithTests) {
    List<BuildArtifact> artifacts = new ArrayList<BuildArtifact>();
    for (Dependency dependency : project.getDependencies()) {
      if (bWithTests || !TEST_SCOPE.equals(dependency.getScope())) {
        artifacts.add(new BuildArtifact(dependency));
      }
    }
    return artifacts;
  }
}
