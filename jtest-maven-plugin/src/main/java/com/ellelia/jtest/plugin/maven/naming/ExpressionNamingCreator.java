/*
 * Turns a user expression into a project id and name by replacing the placeholders [groupId],
 * [artifactId], [version] and [basedir] with the project's values, ignoring case; both elements of
 * the returned pair hold the same string.
 */
package com.ellelia.jtest.plugin.maven.naming;

import com.ellelia.jtest.common.Pair;

import org.apache.maven.project.MavenProject;

public class ExpressionNamingCreator implements INamingCreator
{

  private String _sExpression = null;

  public ExpressionNamingCreator(String sExpression)
  {
    _sExpression = sExpression;
  }

  @Override
  public Pair<String, String> create(MavenProject project)
  {
    String sExpression = _sExpression;
    sExpression = sExpression.replaceAll("(?i)\\[groupId\\]", project.getGroupId());
    sExpression = sExpression.replaceAll("(?i)\\[artifactId\\]", project.getArtifactId());
    sExpression = sExpression.replaceAll("(?i)\\[version\\]", project.getVersion());
    // replaceAll reads a backslash in the replacement as an escape character, so Windows path
    // separators become forward slashes before substitution.
    sExpression = sExpression.replaceAll("(?i)\\[basedir\\]", project.getBasedir().getAbsolutePath().replace('\\', '/'));

    return  new Pair<>(sExpression, sExpression);
  }
}
