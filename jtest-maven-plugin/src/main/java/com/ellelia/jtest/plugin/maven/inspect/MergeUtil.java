package com.ellelia.jtest.plugin.maven.inspect;

import com.ellelia.jtest.data.api.IModifiableCompilationData;
import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.maven.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merging across the projects of one reactor: the class folders and classpath of the reactor projects a project
 * depends on (directly or through others) join its classpath, and test compilations join the project's
 * compilations.
 */
final class MergeUtil {

  private MergeUtil() {
  }

  /**
   * Completes the classpath of every compilation of the artifact with the binary paths and classpaths of the
   * compilations of the reactor artifacts it depends on, those first completed the same way. An artifact is
   * completed once: it goes into hResolved before its dependencies are visited, which also ends cycles.
   */
  static void mergeCompilationsClasspathsTransitively(Set<BuildArtifact> hResolved, BuildArtifact artifact,
      Map<BuildArtifact, List<IPluginCompilation>> compilations, Map<BuildArtifact, List<BuildArtifact>> dependencies) {
    if (!hResolved.add(artifact)) {
      return;
    }
    List<BuildArtifact> artifactDependencies = dependencies.get(artifact);
    if (artifactDependencies == null || artifactDependencies.isEmpty()) {
      return;
    }
    Set<String> dependencyPaths = new LinkedHashSet<String>();
    for (BuildArtifact dependency : artifactDependencies) {
      List<IPluginCompilation> dependencyCompilations = compilations.get(dependency);
      if (dependencyCompilations == null) {
        continue; // not a project of this reactor
      }
      mergeCompilationsClasspathsTransitively(hResolved, dependency, compilations, dependencies);
      for (IPluginCompilation dependencyCompilation : dependencyCompilations) {
        dependencyPaths.addAll(dependencyCompilation.getBinarypath());
        dependencyPaths.addAll(dependencyCompilation.getClasspath());
      }
    }
    for (IPluginCompilation compilation : notNull(compilations.get(artifact))) {
      addToClasspath(compilation, dependencyPaths);
    }
  }

  /**
   * Adds the test compilations of each project to its compilations, so that the data JSON names them both.
   */
  static void mergeTestCompilations(Map<BuildArtifact, List<IPluginCompilation>> compilations,
      Map<BuildArtifact, List<IPluginCompilation>> testCompilations, LogWrapper logger) {
    for (Map.Entry<BuildArtifact, List<IPluginCompilation>> entry : testCompilations.entrySet()) {
      if (entry.getValue() == null || entry.getValue().isEmpty()) {
        continue;
      }
      List<IPluginCompilation> projectCompilations = compilations.get(entry.getKey());
      if (projectCompilations == null) {
        projectCompilations = new ArrayList<IPluginCompilation>();
        compilations.put(entry.getKey(), projectCompilations);
      }
      for (IPluginCompilation testCompilation : entry.getValue()) {
        if (!projectCompilations.contains(testCompilation)) {
          logger.debug(String.format("%s: test compilation '%s' added", entry.getKey(), testCompilation.getId()));
          projectCompilations.add(testCompilation);
        }
      }
    }
  }

  /**
   * The compilation's own binary paths stay off its classpath.
   */
  private static void addToClasspath(IPluginCompilation compilation, Set<String> paths) {
    Set<String> classpath = new LinkedHashSet<String>(compilation.getClasspath());
    boolean bChanged = false;
    for (String sPath : paths) {
      if (!compilation.getBinarypath().contains(sPath) && classpath.add(sPath)) {
        bChanged = true;
      }
    }
    if (bChanged && compilation instanceof IModifiableCompilationData) {
      ((IModifiableCompilationData) compilation).setClasspath(new ArrayList<String>(classpath));
    }
  }

  private static <T> List<T> notNull(List<T> list) {
    return list == null ? Collections.<T> emptyList() : list;
  }
}
