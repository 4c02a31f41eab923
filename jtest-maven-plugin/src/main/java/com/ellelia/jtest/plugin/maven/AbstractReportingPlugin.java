/*
 * Base Maven mojo that serves the plugin's configuration through the IJtestPlugin interface.
 * execute() creates the logger and initialises plugin logging before delegating to executeMojo().
 * The getters turn Maven parameters into interface values: string flags become Booleans through
 * JtestPluginUtil.parseBoolean, and file parameters become absolute paths. The output directory
 * and the ignored-id set are computed once and cached, using double-checked locking on volatile
 * fields. Subclasses supply the temp directory that getData() builds on, and they receive the
 * report file.
 */
package com.ellelia.jtest.plugin.maven;

import com.ellelia.jtest.plugin.JtestPluginUtil;
import com.ellelia.jtest.plugin.api.IBuildPluginSupport;
import com.ellelia.jtest.plugin.api.IJtestPlugin;
import com.ellelia.jtest.plugin.api.ITestPluginSupport;
import com.ellelia.jtest.plugin.logging.ParasoftLoggerInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.configuration.PlexusConfiguration;

public abstract class AbstractReportingPlugin extends AbstractMojo implements IJtestPlugin {

  public static final String JTEST_LOG_PREFIX = "Jtest: ";

  protected LogWrapper logger = null;

  /**
   * The collection of all build plugins loaded by the container.
   */
  @Component( role = IBuildPluginSupport.class )
  protected List<IBuildPluginSupport> _buildPlugins;

  /**
   * The collection of all test plugins loaded by the container.
   */
  @Component( role = ITestPluginSupport.class )
  protected List<ITestPluginSupport> _testPlugins;

  /**
   * Path to the directory where Parasoft Jtest is installed.
   */
  @Parameter( alias = "home", property = "jtest.home", required = false )
  protected final File home = null;

  /**
   * Arguments for the JVM used by Parasoft Jtest.
   */
  @Parameter( alias = "jvmArgs", property = "jtest.jvmArgs", required = false )
  protected final String jvmArgs = null;

  /**
   * Pattern of files that will be excluded.
   */
  @Parameter( alias = "exclude", property = "jtest.exclude", required = false )
  protected final String exclude = null;

  /**
   * Array form of the exclude pattern. getExclude and getExcludes return the two separately and do
   * not merge them.
   */
  @Parameter( alias = "excludes", property = "jtest.excludes", required = false )
  protected final String[] excludes = null;

  /**
   * Pattern of files that will be included.
   */
  @Parameter( alias = "include", property = "jtest.include", required = false )
  protected final String include = null;

  /**
   * Array form of the include pattern, returned apart from the single include value.
   */
  @Parameter( alias = "includes", property = "jtest.includes", required = false )
  protected final String[] includes = null;

  /**
   * Skips testing.
   */
  @Parameter( alias = "skip", property = "jtest.skip", defaultValue = "false", required = false )
  protected final String skip = null;

  /**
   * When set to true, results are published.
   */
  @Parameter( alias = "publish", property = "jtest.publish", required = false )
  protected final String publish = null;

  /**
   * A <code>projectNameTemplate</code> property - expression or template for creating custom Jtest project name
   */
  @Parameter( alias = "projectNameTemplate", property = "jtest.projectNameTemplate",
      required = false )
  protected String projectNameTemplate = null;

  /**
   * Testing resource
   */
  @Parameter( alias = "resource", property = "jtest.resource", required = false )
  protected final String resource = null;

  /**
   * Array form of resource, returned apart from the single value.
   */
  @Parameter( alias = "resources", property = "jtest.resources", required = false )
  protected final String[] resources = null;

  /**
   * Path to settings file.
   */
  @Parameter( alias = "settings", property = "jtest.settings", required = false )
  protected final File settings = null;

  /**
   * Paths to settings files.
   */
  @Parameter( alias = "settingsList", property = "jtest.settingsList", required = false )
  protected final File[] settingsList = null;

  /**
   * When set to true, details are shown.
   */
  @Parameter( alias = "showdetails", property = "jtest.showdetails", required = false )
  protected final String showDetails = null;

  /**
   * When set to true, settings are shown.
   */
  @Parameter( alias = "showsettings", property = "jtest.showsettings", required = false )
  protected final String showSettings = null;

  /**
   * Use <code>compilation</code> tag to set unique compilation settings.
   */
  @Parameter( alias = "compilation", required = false )
  protected final PlexusConfiguration compilation = null;

  /**
   * Groups compilation settings.
   */
  @Parameter( alias = "compilations", required = false )
  protected final PlexusConfiguration compilations = null;

  /**
   * Compilation IDs to ignore.
   */
  @Parameter( alias = "ignoredids", property = "jtest.ignoredids", required = false )
  protected final String[] ignoredIds = null;

  /**
   * Name of the subdirectory under the build directory that getJtestDir creates and caches.
   */
  protected final String jtestDirName = "jtest";

  /**
   * Supplies the build directory for getJtestDir and the base directory for resolving relative
   * paths.
   */
  @Parameter( property = "project", required = true, readonly = true )
  protected MavenProject mavenProject;
  @Parameter( alias = "dataUpdate", property = "jtest.dataUpdate", required = false )
  protected final String dataUpdate = null;

  @Parameter( defaultValue = "${localRepository}", readonly = true )
  protected ArtifactRepository _localRepository;

  @Component
  protected MavenSession mavenSession = null;

  /**
   * Filled on the first call to getIgnoredCompilationIds. It is volatile so that the
   * unsynchronised first check sees a fully built set.
   */
  private volatile Set<String> _ignoredidsSet = null;
  /**
   * Caches getJtestDir's result. It is separate from the abstract getTempDir(), which subclasses
   * define.
   */
  private volatile String _tempDir = null;

  @Override
  public void execute() throws MojoExecutionException {
    logger = getLogger();
    ParasoftLoggerInitializer.init( new MavenLogger( logger ) );
    executeMojo();
  }

  protected abstract void executeMojo() throws MojoExecutionException;

  public abstract String getTempDir();

  protected abstract void setReport( File report );

  @Override
  public String getData() {
    return ( getTempDir() + File.separator + "jtest.data.json" );
  }

  @Override
  public String getDataUpdate() {
    return dataUpdate;
  }

  @Override
  public String getSettings() {
    return ( ( settings != null ) ? settings.getAbsolutePath() : null );
  }

  @Override
  public String[] getSettingsList() {
    if( settingsList != null ) {
      ArrayList<String> aSettings = new ArrayList<String>();
      for( File sSettings : settingsList ) {
        aSettings.add( toAbsolutePath( sSettings ) );
      }
      return aSettings.toArray( new String[aSettings.size()] );
    }
    return null;
  }

  @Override
  public Boolean getPublish() {
    return JtestPluginUtil.parseBoolean( publish );
  }

  @Override
  public String getResource() {
    return resource;
  }

  @Override
  public String[] getResources() {
    return resources;
  }

  @Override
  public String getHome() {
    return toAbsolutePath( home );
  }

  @Override
  public String getInclude() {
    return include;
  }

  @Override
  public String[] getIncludes() {
    return includes;
  }

  @Override
  public String getExclude() {
    return exclude;
  }

  @Override
  public String[] getExcludes() {
    return excludes;
  }

  public String getJvmArgs() {
    return jvmArgs;
  }

  @Override
  public Boolean getShowDetails() {
    return JtestPluginUtil.parseBoolean( showDetails );
  }

  @Override
  public Boolean getShowSettings() {
    return JtestPluginUtil.parseBoolean( showSettings );
  }

  @Override
  public Boolean getSkip() {
    return JtestPluginUtil.parseBoolean( skip );
  }

  /**
   * The directory is computed and created only once. The second null check inside the lock stops
   * two threads from both creating and assigning it.
   */
  public String getJtestDir() {
    if( _tempDir == null ) {
      synchronized( this ) {
        if( _tempDir == null ) {
          String sDir = new File( this.mavenProject.getBuild().getDirectory(), jtestDirName ).getAbsolutePath();
          _tempDir = JtestPluginUtil.makeDirsIfNotExist( sDir );
        }
      }
    }
    return _tempDir;
  }

  /**
   * Gathers the session's user properties that match the "property." prefix into a new map on each
   * call, using the filter helper.
   */
  public Map<String, String> getCmdProperties() {
    final String prefix = "property.";
    Map<String, String> cmdKeys = new HashMap<String, String>();
    JtestPluginUtil.filterPropertiesByPrefix( prefix, this.mavenSession.getUserProperties(), cmdKeys );
    return cmdKeys;
  }

  @Override
  public Set<String> getIgnoredCompilationIds() {
    if( _ignoredidsSet == null ) {
      synchronized( this ) {
        if( _ignoredidsSet == null ) {
          if( ignoredIds != null && ignoredIds.length > 0 ) {
            _ignoredidsSet = new LinkedHashSet<String>( Arrays.asList( ignoredIds ) );
          } else {
            _ignoredidsSet = new LinkedHashSet<String>();
          }
        }
      }
    }
    return _ignoredidsSet;
  }

  /**
   * null gives null and absolute paths are kept. A relative path such as "conf/s.properties" with
   * base directory /p becomes /p/conf/s.properties.
   */
  protected String toAbsolutePath( File file ) {
    if( file == null ) {
      return null;
    } else if( file.isAbsolute() ) {
      return file.getAbsolutePath();
    }
    return ( new File( mavenProject.getBasedir(), file.getPath() ) ).getAbsolutePath();
  }

  /**
   * Reads maven.version from the session's system properties and falls back to "unknown" when it
   * is absent.
   */
  public String getMavenVersion() {
    String mavenVersion = mavenSession.getSystemProperties().getProperty( "maven.version" );
    if( mavenVersion == null ) {
      mavenVersion = "unknown";
    }
    return mavenVersion;
  }

  private LogWrapper getLogger() {
    return new LogWrapper( getLog() );
  }

}
