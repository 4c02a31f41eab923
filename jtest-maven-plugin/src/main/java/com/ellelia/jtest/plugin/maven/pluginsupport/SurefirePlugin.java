/*
 * Supplies the maven-surefire-plugin artifact id, its default report folder name and the
 * configuration element that names another folder, as values for the shared test-plugin base
 * class; it differs from the failsafe support only in those values.
 */
package com.ellelia.jtest.plugin.maven.pluginsupport;

import com.ellelia.jtest.plugin.api.ITestPluginSupport;

import org.codehaus.plexus.component.annotations.Component;

@Component ( role = ITestPluginSupport.class, hint = "surefire-maven-plugin-support")
public class SurefirePlugin extends AbstractTestPluginSupport
{
  private static final String PLUGIN_ARTIFACT_ID = "maven-surefire-plugin";
  private static final String DEFAULT_DIRECTORY = "surefire-reports"; 
  private static final String DIRECTORY_TAG_NAME = "reportsDirectory";
  
  @Override
  public String getPluginId()
  {
    return PLUGIN_ARTIFACT_ID;
  }

  @Override
  public String getDefaultDirectory()
  {
    return DEFAULT_DIRECTORY;
  }

  @Override
  public String getDirectoryTagName() 
  {
    return DIRECTORY_TAG_NAME;
  }
}
