/*
 * Builds compilation descriptions directly from this plugin's own configuration rather than from
 * the compiler plugin. In each execution config, a single compilation element and then each child
 * of a compilations element become one PluginCompilation. Its fields are read from like-named
 * child elements, and the result is marked custom. Values are copied as written, with no
 * file-system lookups.
 */
package com.ellelia.jtest.plugin.maven.pluginsupport;

import com.ellelia.jtest.plugin.PluginCompilation;
import com.ellelia.jtest.plugin.api.IBuildPluginSupport;
import com.ellelia.jtest.plugin.api.IPluginCompilation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.component.annotations.Component;
import org.codehaus.plexus.util.xml.Xpp3Dom;

@Component(role=IBuildPluginSupport.class, hint="jtest-maven-plugin-support")
public class JtestCustomCompilationSupport extends AbstractBuildPluginSupport
{

  private static final String _JTEST_PLUGIN_GROUP_ID = "com.ellelia.jtest";
  private static final String _JTEST_PLUGIN_ARTIFACT_ID = "jtest-maven-plugin";
  
  @Override
  protected String getDefaultCompilationId()
  {
    // Empty id given to any compilation whose config has no id element.
    return "";
  }
  
  @Override
  public List<IPluginCompilation> getCompilations( MavenProject project, ArtifactRepository localRepository, Set<String> ignoredExecutionIds )
  {
    // Configs are keyed by execution id. That key is passed along, but each compilation takes its
    // id from its own id element.
    final Map<String, Xpp3Dom> configs = getPluginConfigurations( project, _JTEST_PLUGIN_GROUP_ID, _JTEST_PLUGIN_ARTIFACT_ID, ignoredExecutionIds );
    final List<IPluginCompilation> compilations = new ArrayList<IPluginCompilation>( configs.size() );
    for ( Map.Entry<String, Xpp3Dom> configEntry : configs.entrySet() )
    {
      compilations.addAll(getCompilations(configEntry.getKey(), configEntry.getValue()));
    }
    return compilations;
  }
  
  public List<IPluginCompilation> getCompilations( final String id, final Xpp3Dom config ) 
  {
    List<IPluginCompilation> compilations = new ArrayList<IPluginCompilation>(1);
    // An execution may hold both forms: the single compilation comes first, then the list in
    // document order. With neither form present, the result is empty.
    final Xpp3Dom compilation = config.getChild( "compilation" );
    if ( compilation != null )
    {
      compilations.add(getCompilation(compilation));
    }

    final Xpp3Dom compilationsDom = config.getChild( "compilations" );
    if ( compilationsDom != null )
    {
      final Xpp3Dom[] compilationDoms = compilationsDom.getChildren();
      // Every child counts as a compilation, whatever its element name.
      for (Xpp3Dom compilationDom : compilationDoms )
      {
        compilations.add(getCompilation(compilationDom));
      }
    }
    return compilations;
  }
  
  private IPluginCompilation getCompilation( Xpp3Dom config )
  {
    final String id = getChild ( config, "id", getDefaultCompilationId() );
    final List<String> sourcepath = getChildren( config, "sourcepath" );
    final List<String> resourcepath = getChildren( config, "resourcepath" );
    final List<String> includes = getChildren( config, "includes" );
    final List<String> excludes = getChildren( config, "excludes" );
    final List<String> tests = getChildren( config, "tests" );
    final List<String> binarypath = getChildren( config, "binarypath" );
    final List<String> classpath = getChildren( config, "classpath" );
    final List<String> bootpath = getChildren( config, "bootpath" );
    final String sourcelevel = getChild( config, "sourcelevel" );
    final String encoding = getChild( config, "encoding" );
    // parseBoolean is true only for "true" in any letter case; null or a value such as "yes" gives
    // false.
    final boolean override = Boolean.parseBoolean( getChild( config, "override" ) );
    PluginCompilation customCompilation = new PluginCompilation(id, encoding, sourcelevel, sourcepath, resourcepath,
        includes, excludes, tests, binarypath, classpath, bootpath, override );
    // Marks the result as user-defined; CompilerPlugin does not call setCustom on its
    // compilations.
    customCompilation.setCustom( true );
    return customCompilation;
  }
  
  
  @Override
  public List<String> getTestSourcepaths()
  {
    // Custom compilations contribute no test source roots here; their test patterns come from the
    // tests element instead.
    return Collections.emptyList();
  }

}
