/*
 * Builds a project description from a JDK home, source and output locations, dependency lists and
 * test report paths, and writes it as pretty-printed UTF-8 JSON to a fixed file name inside the
 * output location. createSimpleJsonFile calls createProjectData, which asks getBootClasspath for
 * the boot classpath. getBootClasspath in turn relies on searchBootClasspathDirectory to find the
 * directory holding rt.jar under the JDK home. Failures, from a blank or invalid JDK home to a
 * write error, surface as JsonFileCreationException.
 */
package com.ellelia.jtest.context.drivers.classpath;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellelia.jtest.data.api.JsonFileCreationException;
import com.ellelia.jtest.data.impl.CompilationData;
import com.ellelia.jtest.data.impl.ProjectData;
import com.ellelia.jtest.data.impl.TestReportsData;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Creates simple JSON format files with defined classpath.
 * 
 */
public final class ClasspathFileCreator {

  /**
   * The output name is fixed, so repeated calls with the same outputLocation replace the earlier
   * file.
   */
  private static final String            _DEFAULT_JSON_FILE_NAME = "example.data.json";
  /**
   * Name of the single compilation entry that every generated project carries.
   */
  private static final String            _DEFAULT_COMPILATION    = "defaultCompile";
  private static final ParasoftLogger    _LOGGER                 = ParasoftLogger
      .getLogger( "com.ellelia.jtest.context.drivers.classpath" );

  private ClasspathFileCreator() {

  }

  /**
   * Creates file
   * 
   * @param outputLocation
   *            location where file should be generated
   * @param projectName
   *            project name
   * @param sources
   *            sources location
   * @param buildOutput
   *            location of build output
   * @param dependencies
   *            dependencies location
   * @param srcs
   *            additional sources location
   * @param javahome
   *            jdk location
   * @param reports
   *            test reports information
   * @return JSON file location
   * @throws JsonFileCreationException
   *             if file cannot be created
   */
  public static String createSimpleJsonFile( String outputLocation, String projectName, String sources,
      String buildOutput, List<String> dependencies, List<String> srcs, String javahome,
      Map<String, Set<String>> reports ) throws JsonFileCreationException {
    final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    final File file = new File( outputLocation, _DEFAULT_JSON_FILE_NAME );
    try {
      // createProjectData runs before anything is written, so a bad javahome throws without
      // creating or touching the file.
      Files.write(
          gson.toJson( createProjectData( outputLocation, projectName, sources, buildOutput, dependencies, srcs, javahome, reports ) ),
          file, Charsets.UTF_8 );
      // The canonical form resolves a relative outputLocation and any . or .. segments.
      return file.getCanonicalPath();
    } catch( final FileNotFoundException e ) {
      _LOGGER.error( "Cannot write json to file", e );
      throw new JsonFileCreationException(
          "Cannot write json to file! Probably directory doesn't exist or cannot be created, or cannot be opened for any reason",
          e );
    } catch( final IOException e ) {
      _LOGGER.error( "Cannot write json to file", e );
      throw new JsonFileCreationException( "Cannot write json to file! I/O error occurs", e );
    }
  }

  /**
   * Package-visible so the data can be built without writing a file; the result holds exactly one
   * compilation and one TestReportsData per map entry.
   */
  static ProjectData createProjectData( String outputLocation, String projectName, String sources, String buildOutput,
      List<String> dependencies, List<String> srcs, String javahome, Map<String, Set<String>> reports )
          throws JsonFileCreationException {
    final List<String> bootClasspath = getBootClasspath( javahome );
    final Set<CompilationData> compilations = Collections.singleton(
        new CompilationData( _DEFAULT_COMPILATION, buildOutput, sources, dependencies, Collections.<String>emptyList(),
            Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(), srcs,
            bootClasspath ) );

    final Set<TestReportsData> reportsData = new HashSet<>();
    // reports is iterated directly, so it must not be null; an empty map yields an empty report
    // set.
    for( final Map.Entry<String, Set<String>> report : reports.entrySet() ) {
      reportsData.add( new TestReportsData( report.getKey(), report.getValue() ) );
    }
    return new ProjectData( projectName, reportsData, compilations, outputLocation );
  }

  private static List<String> getBootClasspath( String javahome ) throws JsonFileCreationException {
    final List<String> bootcp = new ArrayList<>();
    // Whitespace-only values such as "  " trim to length zero and are rejected like null.
    if( javahome == null || javahome.trim().length() < 1 ) {
      throw new JsonFileCreationException( "Missing project.javahome value!" );
    } else {
      // Only the rt.jar directory itself is listed, so jars in its subdirectories are not added.
      final File[] files = searchBootClasspathDirectory( javahome ).listFiles();
      for( final File file : files ) {
        if( file.getName().endsWith( ".jar" ) ) {
          // Separators are normalised, e.g. C:\jdk\jre\lib\rt.jar becomes C:/jdk/jre/lib/rt.jar.
          bootcp.add( file.getAbsolutePath().replace( "\\", "/" ) );
        }
      }
    }

    return bootcp;
  }

  @SuppressWarnings( "unchecked" )
  private static File searchBootClasspathDirectory( String javahome ) throws JsonFileCreationException {
    final File jdk = new File( javahome );
    if( !jdk.exists() ) {
      throw new JsonFileCreationException(
          "Invalid project.javahome value. Path " + javahome + " does not exist!" );
    }
    if( !jdk.isDirectory() ) {
      throw new JsonFileCreationException(
          "Invalid project.javahome value. Path " + javahome + " is not a directory!" );
    }

    // Recursive search for .jar files under javahome; the first rt.jar met in traversal order
    // decides the directory, so a JDK holding several copies yields whichever one the walk reaches
    // first.
    final Iterator<File> it = FileUtils.iterateFiles( jdk, new String[] { "jar" }, true );
    while( it.hasNext() ) {
      final File file = it.next();
      if( "rt.jar".equals( file.getName() ) ) {
        return file.getParentFile();
      }
    }

    // Reached when no rt.jar exists anywhere below javahome.
    throw new JsonFileCreationException( "project.javahome not contains rt.jar!" );
  }

}
