/*
 * Builds a ProjectDescription for one Maven project. It asks each build plugin for its
 * compilations and merges those that share an id into a main map or a test map; only
 * "default-testCompile" goes to the test map. A compilation with an empty id is held aside and
 * merged into every other compilation once all plugins are done. Paths that do not exist are then
 * removed, along with compilations left with no paths. The result is combined with dependencies,
 * location and test outcomes. State builds up in the fields, so each instance serves one inspect
 * call.
 */
package com.ellelia.jtest.plugin.maven.inspect;

import com.ellelia.jtest.plugin.JtestPluginUtil;
import com.ellelia.jtest.plugin.api.IBuildPluginSupport;
import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.api.ITestPluginSupport;
import com.ellelia.jtest.plugin.maven.LogWrapper;
import com.ellelia.jtest.plugin.maven.naming.INamingCreator;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.project.MavenProject;

public class ProjectInspector {
  private final List<IBuildPluginSupport> _buildPlugins;
  private final List<ITestPluginSupport> _testPlugins;
  /**
   * Holds every merged compilation whose id is neither "default-testCompile" nor empty, keyed by
   * that id.
   */
  private final Map<String, IPluginCompilation> _idToCompilation = new HashMap<String, IPluginCompilation>();
  private final Map<String, IPluginCompilation> _idToTestCompilation = new HashMap<String, IPluginCompilation>();
  private final Set<String> _ignoredCompilations;
  private final LogWrapper _logger;
  private final MavenProject _project;
  private final ArtifactRepository _repository;
  /**
   * Holds the most recent merged compilation with an empty id. A later one replaces it, because it
   * is never stored in either map and so is never merged with an earlier one.
   */
  private IPluginCompilation _customCompilationNoId = null;
  private INamingCreator _namingCreator = null;
  private boolean _forceTestReportsImport = false;

  ProjectInspector(MavenProject project, List<IBuildPluginSupport> buildPlugins, List<ITestPluginSupport> testPlugins,
      ArtifactRepository repository, Set<String> ignoredCompilations, LogWrapper logger, INamingCreator namingCreator, boolean forceTestReportsImport) {
    this._project = project;
    this._buildPlugins = buildPlugins;
    this._testPlugins = testPlugins;
    this._repository = repository;
    this._ignoredCompilations = ignoredCompilations;
    this._logger = logger;
    this._namingCreator = namingCreator;
    this._forceTestReportsImport = forceTestReportsImport;
  }

  public static ProjectDescription inspect(MavenProject project, List<IBuildPluginSupport> buildPlugins,
      List<ITestPluginSupport> testPlugins, ArtifactRepository repository,
      Set<String> ignoredCompilations, LogWrapper logger, INamingCreator namingCreator, boolean forceTestReportsImport) {
    // A fresh instance is created per call because the id maps and the empty-id slot build up
    // during inspection.
    return new ProjectInspector(project, buildPlugins, testPlugins, repository, ignoredCompilations, logger, namingCreator, forceTestReportsImport)
        .inspect();
  }

  ProjectDescription inspect() {
    ProjectDescription.Builder builder = ProjectDescription.newBuilder();

    builder.project(_project);

    _logger.debug("Build plugins count: " + _buildPlugins.size());
    // Plugin order matters: a compilation is merged with whatever earlier plugins already stored
    // under the same id.
    for (IBuildPluginSupport component : _buildPlugins) {
      List<IPluginCompilation> compilations = component.getCompilations(_project, _repository, _ignoredCompilations);

      _logger.debug("Compilation details: ");
      for (IPluginCompilation compilation : compilations) {
        _logger.debug(compilation.getId());
      }
      builder.testSources(component.getTestSourcepaths());

      for (IPluginCompilation compilation : compilations) {
        inspectCompilation(compilation);
      }
    }

    // postInspect has to run after every plugin has been visited so the empty-id compilation is
    // known. Path filtering comes after that merge, so paths brought in by it are checked as well.
    Collection<IPluginCompilation> customizedCompilations = postInspect(_idToCompilation);
    Collection<IPluginCompilation> customizedTestCompilations = postInspect(_idToTestCompilation);
    removeCompilationsWithNoSources(customizedCompilations);
    removeCompilationsWithNoSources(customizedTestCompilations);

    builder.compilations(customizedCompilations);
    builder.testCompilations(customizedTestCompilations);
    builder.dependencies(DependencyCollector.collectDependencies(_project));
    builder.testDependencies(DependencyCollector.collectTestDependencies(_project));
    // The location is the parent directory of the project's file.
    builder.location(_project.getFile().getParent());
    builder.testOutcomes(OutcomesCollector.collectOutcomes(_testPlugins, _project, _logger, _forceTestReportsImport));
    builder.namingCreator(_namingCreator);

    return builder.build();
  }

  private void inspectCompilation(IPluginCompilation compilation) {
    // Both maps are looked up by the incoming id, and the merge result is routed by its id. For
    // example, "default-compile" goes to the main map, "default-testCompile" to the test map, and
    // "" to the empty-id slot. A null result stores nothing.
    IPluginCompilation otherCompilation = this._idToCompilation.get(compilation.getId());
    IPluginCompilation otherTestCompilation = this._idToTestCompilation.get(compilation.getId());
    IPluginCompilation mergedCompilation = JtestPluginUtil.mergeCompilations(compilation.getId(), compilation,
        otherCompilation, otherTestCompilation);

    if (mergedCompilation == null) {
      return;
    }
    if ("default-testCompile".equals(mergedCompilation.getId())) {
      this._idToTestCompilation.put(mergedCompilation.getId(), mergedCompilation);
    } else if (mergedCompilation.getId().length() == 0) {
      _customCompilationNoId = mergedCompilation;
    } else {
      this._idToCompilation.put(mergedCompilation.getId(), mergedCompilation);
    }
  }

  /**
   * Changes the collection and each compilation's sourcepath and resourcepath lists in place, so
   * all of them must be mutable. Paths that do not exist are removed. A compilation is dropped
   * only when both lists end up empty, so one with only resources stays.
   */
  protected void removeCompilationsWithNoSources(Collection<IPluginCompilation> lCompilations) {
    Iterator<IPluginCompilation> compilationsIterator = lCompilations.iterator();
    while (compilationsIterator.hasNext()) {
      IPluginCompilation iPluginCompilation = compilationsIterator.next();
      
      iPluginCompilation.getSourcepath().removeIf(sPath -> !Files.exists(Paths.get(sPath)));
      iPluginCompilation.getResourcepath().removeIf(sPath -> !Files.exists(Paths.get(sPath)));
      
      if (iPluginCompilation.getSourcepath().isEmpty() && iPluginCompilation.getResourcepath().isEmpty()) {
        _logger.debug(String.format("Compilation %s:'%s' is removed since it doesn't contain any source or resource path",
            _project.getName(), iPluginCompilation.getId()));
        // When there is no empty-id compilation, the collection is the map's values view, so
        // removing an element here also removes the entry from its map.
        compilationsIterator.remove();
      }
    }
  }

  /**
   * Without an empty-id compilation, returns the map's live values view. Otherwise it returns a
   * new list in which each compilation is merged with the empty-id one under its own id, and null
   * merge results are left out.
   */
  private Collection<IPluginCompilation> postInspect(Map<String, IPluginCompilation> compilations) {
    // merge each compilation with the compilation that has no id, if there is one
    if (_customCompilationNoId == null) {
      return compilations.values();
    } else {
      List<IPluginCompilation> customizedCompilations = new ArrayList<IPluginCompilation>();
      for (IPluginCompilation compilation : compilations.values()) {
        IPluginCompilation mergedCompilation = JtestPluginUtil.mergeCompilations(compilation.getId(), compilation,
            _customCompilationNoId);
        if (mergedCompilation != null) {
          customizedCompilations.add(mergedCompilation);
        }
      }
      return customizedCompilations;
    }
  }
}
