/*
 * Holds what inspection found for one Maven project, filled in one step through its Builder. The
 * setters copy the given collections into new lists. build hands those lists to the description,
 * which returns them from its getters without copying again, so changes made through a getter
 * alter the description itself. The artifact is made only at build time, from the project and
 * naming creator set at that moment.
 */
package com.ellelia.jtest.plugin.maven.inspect;

import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.api.IPluginTestOutcomes;
import com.ellelia.jtest.plugin.maven.naming.INamingCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.maven.project.MavenProject;

/**
 * What one inspected Maven project holds: its artifact, compilations, test compilations, reactor dependencies,
 * folder and test outcomes. The lists are the description's own and may be changed by the merging that follows.
 */
public class ProjectDescription {

  private final BuildArtifact _artifact;
  private final List<IPluginCompilation> _compilations;
  private final List<IPluginCompilation> _testCompilations;
  private final List<BuildArtifact> _dependencies;
  private final List<BuildArtifact> _testDependencies;
  private final String _sLocation;
  private final List<IPluginTestOutcomes> _testOutcomes;

  private ProjectDescription(Builder builder) {
    // Deriving the artifact here means project and namingCreator may be set in any order before
    // build.
    _artifact = new BuildArtifact(builder._namingCreator, builder._project);
    // The lists are taken over as they are, not copied. Two builds from one builder therefore
    // share the same lists unless a setter is called in between.
    _compilations = builder._compilations;
    _testCompilations = builder._testCompilations;
    _dependencies = builder._dependencies;
    _testDependencies = builder._testDependencies;
    _sLocation = builder._sLocation;
    _testOutcomes = builder._testOutcomes;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public BuildArtifact getArtifact() {
    return _artifact;
  }

  public List<IPluginCompilation> getCompilations() {
    return _compilations;
  }

  public List<IPluginCompilation> getTestCompilations() {
    return _testCompilations;
  }

  public List<BuildArtifact> getDependencies() {
    return _dependencies;
  }

  public List<BuildArtifact> getTestDependencies() {
    return _testDependencies;
  }

  public String getLocation() {
    return _sLocation;
  }

  public List<IPluginTestOutcomes> getTestOutcomes() {
    return _testOutcomes;
  }

  public static final class Builder {
    private MavenProject _project;
    private INamingCreator _namingCreator;
    private final List<String> _testSources = new ArrayList<String>();
    /**
     * Each list starts empty, so a description built without the matching setter still has a
     * non-null list that can be added to. The location alone stays null.
     */
    private List<IPluginCompilation> _compilations = new ArrayList<IPluginCompilation>();
    private List<IPluginCompilation> _testCompilations = new ArrayList<IPluginCompilation>();
    private List<BuildArtifact> _dependencies = new ArrayList<BuildArtifact>();
    private List<BuildArtifact> _testDependencies = new ArrayList<BuildArtifact>();
    private String _sLocation;
    private List<IPluginTestOutcomes> _testOutcomes = new ArrayList<IPluginTestOutcomes>();

    private Builder() {
    }

    public Builder project(MavenProject project) {
      _project = project;
      return this;
    }

    public Builder namingCreator(INamingCreator namingCreator) {
      _namingCreator = namingCreator;
      return this;
    }

    /**
     * Adds test source roots; each build plugin adds its own.
     */
    public Builder testSources(List<String> testSources) {
      // Unlike the other setters, which replace their list on each call, this one adds to what
      // earlier calls gave.
      _testSources.addAll(testSources);
      return this;
    }

    public Builder compilations(Collection<IPluginCompilation> compilations) {
      // Copying into a fresh ArrayList detaches the caller's collection, which may be a Set or
      // unmodifiable. Later additions to this list then work and never reach the caller.
      _compilations = new ArrayList<IPluginCompilation>(compilations);
      return this;
    }

    public Builder testCompilations(Collection<IPluginCompilation> testCompilations) {
      _testCompilations = new ArrayList<IPluginCompilation>(testCompilations);
      return this;
    }

    public Builder dependencies(List<BuildArtifact> dependencies) {
      _dependencies = new ArrayList<BuildArtifact>(dependencies);
      return this;
    }

    public Builder testDependencies(List<BuildArtifact> testDependencies) {
      _testDependencies = new ArrayList<BuildArtifact>(testDependencies);
      return this;
    }

    public Builder location(String sLocation) {
      _sLocation = sLocation;
      return this;
    }

    public Builder testOutcomes(List<IPluginTestOutcomes> testOutcomes) {
      _testOutcomes = new ArrayList<IPluginTestOutcomes>(testOutcomes);
      return this;
    }

    public ProjectDescription build() {
      return new ProjectDescription(this);
    }
  }
}
