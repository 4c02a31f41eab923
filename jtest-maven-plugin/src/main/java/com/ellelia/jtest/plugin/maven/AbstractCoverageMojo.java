/*
 * Base Maven mojo for the coverage goals. execute() first creates the Maven-backed logger and
 * registers it with the plugin logging system, then hands control to the subclass's executeMojo().
 * Helpers that log (addRuntimeJarToClasspath) depend on that order, because logger stays null
 * until execute() runs. The other helpers resolve output paths under the build directory's "jtest"
 * folder, supply a default coverage configuration, and put the coverage runtime jar on the
 * project's dependency set.
 */
package com.ellelia.jtest.plugin.maven;

import com.ellelia.jtest.common.util.FileUtil;
import com.ellelia.jtest.plugin.CoverageConfig;
import com.ellelia.jtest.plugin.CoverageUtil;
import com.ellelia.jtest.plugin.api.IBuildPluginSupport;
import com.ellelia.jtest.plugin.api.ITestPluginSupport;
import com.ellelia.jtest.plugin.logging.ParasoftLoggerInitializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.ArtifactHandler;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * INTERNAL USE ONLY
 */
abstract class AbstractCoverageMojo extends AbstractMojo {

  /**
   * Set only by execute(); before that call it is null.
   */
  protected LogWrapper logger = null;

  /**
   * Path to the directory where Parasoft Jtest is installed.
   */
  @Parameter( alias = "home", property = "jtest.home", required = true )
  protected final File home = null;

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

  @Parameter( defaultValue = "${project}", required = true, readonly = true )
  protected MavenProject _project;

  @Parameter( defaultValue = "${project.build.directory}", required = true, readonly = true )
  protected File _targetDirectory;

  /**
   * A <code>coverage</code> node contains configuration settings and options for code coverage features.
   */
  @Parameter( required = false )
  protected CoverageConfig coverage;

  @Override
  public void execute() throws MojoExecutionException, MojoFailureException {
    // The logger has to exist before the logging system is initialised with it and before any
    // subclass code runs.
    logger = getLogger();
    ParasoftLoggerInitializer.init( new MavenLogger( logger ) );
    executeMojo();
  }

  protected abstract void executeMojo() throws MojoExecutionException, MojoFailureException;

  /**
   * Returns base/dirName and creates it first if it is missing. Callers get the File even when
   * creation fails, so they must not assume it exists.
   */
  File getDirectory( File base, String dirName ) {
    File directory = new File( base, dirName );
    if( !directory.exists() ) {
      directory.mkdirs(); // mkdirs() always returns false if resulting path already exists
      directory.mkdir();
    }
    return directory;
  }

  /**
   * Creates an empty CoverageConfig when the POM has no coverage node, so callers never get null.
   * Later calls return the same instance.
   */
  protected synchronized CoverageConfig getCoverageConfig() {
    if( coverage == null ) {
      coverage = new CoverageConfig();
    }
    return coverage;
  }

  protected File getJtestDirectory() {
    return getDirectory( _targetDirectory, "jtest" );
  }

  /**
   * Looks up the runtime jar under the configured home directory. A missing jar is reported as a
   * MojoExecutionException, so the build fails with the lookup's message.
   */
  protected void addRuntimeJarToClasspath() throws MojoExecutionException {
    try {
      addRuntimeJarToClasspath( CoverageUtil.getCoverageRuntimeJar( home ) );
    } catch( FileNotFoundException e ) {
      throw new MojoExecutionException( e.getMessage(), e );
    }
  }

  protected String toCanonicalPath( File file ) {
    return toCanonicalPath( file, false );
  }

  /**
   * Absolute paths are used as given. Relative ones are resolved against target/jtest, so "cov"
   * becomes <build dir>/jtest/cov. When bShouldBeDirectory is set, absolute paths get their whole
   * chain created with mkdirs, but relative ones get only the last level created with mkdir.
   */
  protected String toCanonicalPath( File file, boolean bShouldBeDirectory ) {
    if( file.isAbsolute() ) {
      if( bShouldBeDirectory ) {
        file.mkdirs();
      }
      return FileUtil.toCanonicalPath( file.getAbsolutePath() );
    }
    File newFile = new File( getJtestDirectory(), file.getPath() );
    if( bShouldBeDirectory ) {
      newFile.mkdir();
    }
    return FileUtil.toCanonicalPath( newFile.getAbsolutePath() );
  }

  /**
   * Wraps the jar as a system-scoped artifact with version "1" and its file set directly. Code
   * that reads the project's dependency artifacts then sees it as a jar on the classpath.
   */
  protected void addRuntimeJarToClasspath( File runtimeJar ) {
    Artifact runtimeArtifactFake =
        new DefaultArtifact( "com.ellelia.jtest", "runtime", VersionRange.createFromVersion( "1" ),
            "system", "jar", "jar", new FakeArtifactHandler() );
    runtimeArtifactFake.setFile( runtimeJar );
    try {
      _project.getDependencyArtifacts().add( runtimeArtifactFake );
    }
    catch( Throwable t ) { // e.g. UnsupportedOperationException for an unmodifiable set
      logger.debug( MojoUtil.getValueOrEmptyStringIfNull( t.getMessage() ) );
      Set<Artifact> dependencyArtifacts =
          new LinkedHashSet<Artifact>( _project.getDependencyArtifacts() );
      dependencyArtifacts.add( runtimeArtifactFake );
      dependencyArtifacts = Collections.unmodifiableSet( dependencyArtifacts );
      _project.setDependencyArtifacts( dependencyArtifacts );
    }
    logger.info( String.format( "Adding runtime jar to %s classpath", _project.getName() ) );
  }

  /**
   * Describes the artifact as a Java jar. It has no directory or classifier, does not bundle its
   * dependencies, and is added to the classpath.
   */
  static class FakeArtifactHandler implements ArtifactHandler {
    private static final String _ARTIFACT_TYPE_JAR = "jar";
    private static final String _ARTIFACT_LANGUAGE_JAVA = "java";

    @Override
    public String getExtension() {
      return _ARTIFACT_TYPE_JAR;
    }

    @Override
    public String getDirectory() {
      return null;
    }

    @Override
    public String getClassifier() {
      return null;
    }

    @Override
    public String getPackaging() {
      return _ARTIFACT_TYPE_JAR;
    }

    @Override
    public boolean isIncludesDependencies() {
      return false;
    }

    @Override
    public String getLanguage() {
      return _ARTIFACT_LANGUAGE_JAVA;
    }

    @Override
    public boolean isAddedToClasspath() {
      return true;
    }
  }

  private LogWrapper getLogger() {
    return new LogWrapper( getLog() );
  }

}
