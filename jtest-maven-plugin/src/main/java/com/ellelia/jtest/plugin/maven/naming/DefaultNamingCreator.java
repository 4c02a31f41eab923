/*
 * Builds a Maven project's id and name from its coordinates, for example group g, artifact a and
 * version 1.0 give the name "g:a" and the id "g:a:1.0".
 */
package com.ellelia.jtest.plugin.maven.naming;

import com.ellelia.jtest.common.Pair;

import org.apache.maven.project.MavenProject;

public class DefaultNamingCreator implements INamingCreator
{

  private static final String _MAVEN_SEPARATOR = ":";

  @Override
  public Pair<String, String> create(MavenProject project)
  {
    StringBuilder idNameBuilder = new StringBuilder();
    idNameBuilder.append(project.getGroupId());
    idNameBuilder.append(_MAVEN_SEPARATOR);
    idNameBuilder.append(project.getArtifactId());
    
    String sName = idNameBuilder.toString();
    
    // The builder keeps its contents after toString, so the id is always the name followed by ":"
    // and the version.
    idNameBuilder.append(_MAVEN_SEPARATOR);
    idNameBuilder.append(project.getVersion());
    
    String sId = idNameBuilder.toString();
    return new Pair<>(sId, sName);
  }

}
