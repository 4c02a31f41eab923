/*
 * Identifies a Maven module or a dependency so it can serve as a map key. Equality and hash code
 * use only id. Two artifacts with the same id but different full ids therefore count as one
 * artifact.
 */
package com.ellelia.jtest.plugin.maven.inspect;

import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.plugin.maven.naming.INamingCreator;

import org.apache.maven.model.Dependency;
import org.apache.maven.project.MavenProject;

public class BuildArtifact {
  private final String id;
  private final String name;
  private final String _fullId;

  private static final String _MAVEN_SEPARATOR = ":";

  public BuildArtifact(INamingCreator namingCreator, MavenProject project) {
    final Pair<String, String> names = namingCreator.create(project);
    // Unlike id and name, which come from the naming creator, the full id is always
    // groupId:artifactId:version. Callers use it in messages to show the real coordinates.
    _fullId = project.getGroupId() + _MAVEN_SEPARATOR + project.getArtifactId() + _MAVEN_SEPARATOR + project.getVersion();
    name = names.getSecond();
    id = names.getFirst();
  }

  public BuildArtifact(Dependency dependency) {
    // The builder is reused, and name is read before the version is appended. For example, group
    // "g", artifact "a" and version "1" give name "g:a" and id "g:a:1".
    final StringBuilder idNameBuilder = new StringBuilder();
    idNameBuilder.append(dependency.getGroupId());
    idNameBuilder.append(_MAVEN_SEPARATOR);
    idNameBuilder.append(dependency.getArtifactId());
    name = idNameBuilder.toString();
    idNameBuilder.append(_MAVEN_SEPARATOR);
    idNameBuilder.append(dependency.getVersion());
    id = idNameBuilder.toString();
    _fullId = dependency.getGroupId() + _MAVEN_SEPARATOR + dependency.getArtifactId() + _MAVEN_SEPARATOR + dependency.getVersion();
  }

  public String getFullId() {
    return _fullId;
  }

  /**
   * A project artifact and a dependency artifact are equal only when the naming creator's id
   * matches the dependency's "group:artifact:version" string exactly.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof BuildArtifact) {
      return id.equals(((BuildArtifact)obj).id);
    } else {
      return false;
    }
  }

  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  /**
   * Returns the key id, not the full coordinates, so log output reflects the naming creator's
   * choice.
   */
  @Override
  public String toString() {
    return id;
  }
}
