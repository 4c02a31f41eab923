package com.ellelia.jtest.plugin.maven.naming;

import com.ellelia.jtest.common.Pair;

import org.apache.maven.project.MavenProject;

/**
 * Gives a Maven project its id and name in the data JSON.
 */
public interface INamingCreator {

  /**
   * @return the project's id (first) and name (second)
   */
  Pair<String, String> create(MavenProject project);
}
