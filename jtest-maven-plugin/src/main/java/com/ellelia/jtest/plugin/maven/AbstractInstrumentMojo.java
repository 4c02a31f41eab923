/*
 * Adds to the coverage mojo base the pieces that instrumentation goals need. It inspects the Maven
 * project to build a classpath for the instrumenter and selects the class files to instrument from
 * a build output directory. It also routes instrumentation runtime log events into the Maven log.
 * Subclasses provide the instrumentation configuration for a given list of output directories.
 */
package com.ellelia.jtest.plugin.maven;

import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.maven.inspect.ProjectDescription;
import com.ellelia.jtest.plugin.maven.inspect.ProjectInspector;
import com.ellelia.jtest.plugin.maven.naming.DefaultNamingCreator;
import com.ellelia.jtest.plugin.maven.naming.ExpressionNamingCreator;
import com.ellelia.jtest.plugin.maven.naming.INamingCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Parameter;

import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

public abstract class AbstractInstrumentMojo extends AbstractCoverageMojo {

  /**
   * A <code>projectNameTemplate</code> property - expression or template for creating custom Jtest project name
   */
  @Parameter( alias = "projectNameTemplate", property = "jtest.projectNameTemplate",
      required = false )
  protected String projectNameTemplate = null;

  /**
   * Local Maven repository instance
   */
  @Parameter( defaultValue = "${localRepository}", readonly = true )
  protected ArtifactRepository _localRepository;

  protected abstract InstrumentationConfiguration getInstrumentRuntimeConfig( List<File> buildOutputDirs );

  /**
   * Runs the project inspector with no ignored compilation ids and a naming creator chosen from
   * projectNameTemplate. For each compilation, its classpath, binary path and boot path are merged
   * in that order into an insertion-ordered set. A jar listed by two compilations therefore
   * appears once, at its first position.
   */
  protected List<File> getClasspath() {
    ProjectDescription description =
        ProjectInspector.inspect( this._project, this._buildPlugins, this._testPlugins,
            this._localRepository, Collections.emptySet(), logger, getNamingCreator(), false );
    List<IPluginCompilation> dependencies = description.getCompilations();
    Set<String> classpath = new LinkedHashSet<String>();
    for( IPluginCompilation dependency : dependencies ) {
      classpath.addAll( dependency.getClasspath() );
      classpath.addAll( dependency.getBinarypath() );
      classpath.addAll( dependency.getBootpath() );
    }
    List<File> files = new ArrayList<File>( classpath.size() );
    for( String sClasspath : classpath ) {
      files.add( new File( sClasspath ) );
    }
    return files;
  }

  /**
   * A null or non-directory classDir is logged and gives an empty list rather than an error.
   * Otherwise each pattern is logged, the directory is scanned with the include and exclude
   * patterns, and the relative matches are turned into absolute files under classDir.
   */
  List<File> getInstrumentationScope( List<String> includes, List<String> excludes, File classDir )
      throws MojoExecutionException {
    if( classDir != null && classDir.isDirectory() ) {
      logger.info( "Scanning build output directory: " + classDir );
      for( String sInclude : includes ) {
        logger.info( String.format( "Include pattern: %s", sInclude ) );
      }
      for( String sExclude : excludes ) {
        logger.info( String.format( "Exclude pattern: %s", sExclude ) );
      }
      List<String> includedFiles =
          MojoUtil.DirScanner.computeIncludedFiles( includes, excludes, classDir );
      logger.info( String.format( "Selected %d files.", includedFiles.size() ) );
      return MojoUtil.DirScanner.toAbsoluteFiles( classDir, includedFiles );
    }
    logger.info( String.format( "Directory %s does not exist.", classDir ) );
    return Collections.emptyList();
  }

  /**
   * Maps each runtime log level to the logger method of the same name. Any other level is written
   * at info, so no message is dropped.
   */
  public static class MavenBackend implements RuntimeLogger.ILogEventConsumer {

    private final LogWrapper _LOGGER;

    private MavenBackend( LogWrapper logger ) {
      _LOGGER = logger;
    }

    static MavenBackend createBackend( LogWrapper logger ) {
      return new MavenBackend( logger );
    }

    @Override
    public void log( String sMessage, RuntimeLogger.Level level ) {
      if( RuntimeLogger.Level.DEBUG == level ) {
        _LOGGER.debug( sMessage );
      } else if( RuntimeLogger.Level.INFO == level ) {
        _LOGGER.info( sMessage );
      } else if( RuntimeLogger.Level.WARN == level ) {
        _LOGGER.warn( sMessage );
      } else if( RuntimeLogger.Level.ERROR == level ) {
        _LOGGER.error( sMessage );
      } else {
        _LOGGER.info( sMessage );
      }
    }
  }

  /**
   * With no template set, the default naming is used. Otherwise the template is handed to the
   * expression-based creator.
   */
  private INamingCreator getNamingCreator() {
    if( projectNameTemplate == null ) {
      return new DefaultNamingCreator();
    }
    return new ExpressionNamingCreator( projectNameTemplate );
  }

}
