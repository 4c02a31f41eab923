/*
 * Inspects a list of Maven projects and returns one PluginProject per distinct artifact. Each
 * project is described by ProjectInspector, and its data is stored in per-artifact maps. A project
 * whose artifact equals one already collected is skipped with a warning. Classpaths are then
 * merged transitively along dependencies, separately for main and test compilations, and test
 * compilations are merged into the main ones. Finally each artifact's data becomes a PluginProject
 * tagged "Maven" with the given version.
 */
package com.ellelia.jtest.plugin.maven.inspect;

import com.ellelia.jtest.data.impl.ProjectExtrasData;
import com.ellelia.jtest.plugin.PluginProject;
import com.ellelia.jtest.plugin.api.IBuildPluginSupport;
import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.api.IPluginTestOutcomes;
import com.ellelia.jtest.plugin.api.ITestPluginSupport;
import com.ellelia.jtest.plugin.maven.LogWrapper;
import com.ellelia.jtest.plugin.maven.naming.INamingCreator;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.project.MavenProject;

public class ProjectsInspector {

  public static Map<BuildArtifact, PluginProject> inspect(List<MavenProject> projects,
      List<IBuildPluginSupport> buildPlugins, List<ITestPluginSupport> testPlugins,
      ArtifactRepository repository, Set<String> ignoredCompilations, LogWrapper logger, INamingCreator namingCreator, boolean forceTestReportsImport,
      String sMavenVersion) {
    // compilations are mapped to artifacts like this artifact is the producer of compilation
    List<MavenProject> unmodifableProjects = Collections.unmodifiableList(new ArrayList<MavenProject>(projects));
    Map<BuildArtifact, List<IPluginCompilation>> compilations = new HashMap<BuildArtifact, List<IPluginCompilation>>();
    Map<BuildArtifact, List<IPluginCompilation>> testCompilations = new HashMap<BuildArtifact, List<IPluginCompilation>>();
    Map<BuildArtifact, List<BuildArtifact>> dependencies = new HashMap<BuildArtifact, List<BuildArtifact>>();
    Map<BuildArtifact, List<BuildArtifact>> testDependencies = new HashMap<BuildArtifact, List<BuildArtifact>>();
    Map<BuildArtifact, String> locations = new HashMap<BuildArtifact, String>();
    // test outcomes
    Map<BuildArtifact, List<IPluginTestOutcomes>> testOutcomes = new HashMap<BuildArtifact, List<IPluginTestOutcomes>>();
    // projects Jtest extras data
    Map<BuildArtifact, ProjectExtrasData> extras = new HashMap<BuildArtifact, ProjectExtrasData>();
    // Records the full id of the first project collected for each artifact, so the warning can
    // name the project that was kept.
    Map<BuildArtifact, String> artefactsFullMap = new HashMap<BuildArtifact, String>();

    for (MavenProject project : unmodifableProjects) {
      logger.debug("Creating description\n");
      ProjectDescription description = ProjectInspector.inspect(project, buildPlugins, testPlugins, repository,
          ignoredCompilations, logger, namingCreator, forceTestReportsImport);
      logger.debug("Created description\n");

      BuildArtifact artifact = description.getArtifact();
      
      // The first project wins, and the compilations map doubles as the seen-set. If two modules
      // get the same id from the naming creator, the second is skipped, and the warning shows both
      // full ids.
      if (!compilations.containsKey(artifact)) {
        artefactsFullMap.put(artifact, artifact.getFullId());
        compilations.put(artifact, description.getCompilations());
        testCompilations.put(artifact, description.getTestCompilations());
        dependencies.put(artifact, description.getDependencies());
        testDependencies.put(artifact, description.getTestDependencies());
        locations.put(artifact, description.getLocation());
        testOutcomes.put(artifact, description.getTestOutcomes());
        extras.put(artifact, collectProjectDataExtras(project));
      } else {
        logger.warn(
            "Project " + artifact.getFullId() +
                " will be skipped. It maps to the same id like already collected one " + artefactsFullMap.get(artifact) +
            ". For more informations check 'projectNameTemplate' option in Jtest manual."
            );
      }
    }

    // merging dependencies
    Set<BuildArtifact> artifacts = compilations.keySet();
    // One resolved set is shared by every call in this loop. The test pass below uses a separate
    // set.
    Set<BuildArtifact> hResolvedCompilationArtifact = new HashSet<BuildArtifact>();

    for (BuildArtifact artifact : artifacts) {
      MergeUtil.mergeCompilationsClasspathsTransitively(hResolvedCompilationArtifact, artifact, compilations,
          dependencies);
    }

    Set<BuildArtifact> testArtifacts = testCompilations.keySet();
    Set<BuildArtifact> hResolvedTestCompilationArtifact = new HashSet<BuildArtifact>();

    for (BuildArtifact artifact : testArtifacts) {
      MergeUtil.mergeCompilationsClasspathsTransitively(hResolvedTestCompilationArtifact, artifact, testCompilations,
          testDependencies);
    }

    // Runs only after both transitive passes, so test compilations are merged using classpaths
    // that are already complete.
    MergeUtil.mergeTestCompilations(compilations, testCompilations, logger);

    // Built from the compilations keys alone. Every other map was filled for the same keys in the
    // same branch, so each lookup below finds that artifact's entry.
    Map<BuildArtifact, PluginProject> collectedProjects = new HashMap<BuildArtifact, PluginProject>(compilations.size());
    for (Map.Entry<BuildArtifact, List<IPluginCompilation>> entry : compilations.entrySet()) {
      BuildArtifact buildArtifact = entry.getKey();
      // The project name is the artifact's name: the naming creator's second value for a module,
      // or "group:artifact" for a dependency.
      String sProjectName = buildArtifact.getName();
      PluginProject project = new PluginProject(sProjectName, new LinkedHashSet<IPluginCompilation>(entry.getValue()),
          locations.get(entry.getKey()), new LinkedHashSet<IPluginTestOutcomes>(testOutcomes.get(entry.getKey())),
          "Maven", sMavenVersion,
          extras.get(entry.getKey()));
      collectedProjects.put(buildArtifact, project);
    }

    return collectedProjects;
  }
  
  /**
   * Looks in the "jtest" folder under the project's build directory for "agent-plugin.json" and
   * "agent-plugin.log". Each file is recorded by its absolute path if it exists, otherwise as
   * null.
   */
  public static ProjectExtrasData collectProjectDataExtras(MavenProject project) {
    File agentOutputDir = Paths.get(project.getBuild().getDirectory(), "jtest").toFile();
    File agentPluginJson = agentOutputDir.toPath().resolve("agent-plugin.json").toFile();
    File agentPluginLog = agentOutputDir.toPath().resolve("agent-plugin.log").toFile();
    return new ProjectExtrasData.Builder()
        .setAgentPluginJsonPath(agentPluginJson.exists() ? agentPluginJson.getAbsolutePath() : null)
        .setAgentPluginLogPath(agentPluginLog.exists() ? agentPluginLog.getAbsolutePath() : null)
        .build();
  }
}
