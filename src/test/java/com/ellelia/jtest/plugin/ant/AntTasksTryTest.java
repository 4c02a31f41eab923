/*
 * Runs targets of a sample Ant build, copied into a per-test temp folder, with jtest.home pointing
 * at a fake installation. Each test then checks the files the tasks leave behind. run loads
 * build.xml into a fresh Project and executes the targets. agentJar builds a java agent whose
 * premain records its argument. The monitor test puts a recording shell script in place of
 * jtestcli, then rebuilds the run's configuration from the arguments it captured.
 */
package com.ellelia.jtest.plugin.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.controller.Controller;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.internal.osgi.JtestcliLauncher;
import com.ellelia.jtest.coverage.common.CoveragePreferences;
import com.ellelia.jtest.instrumentation.data.api.IDataReader;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;
import com.ellelia.jtest.instrumentation.data.util.DataFactoryProvider;
import com.ellelia.jtest.plugin.CoverageUtil;
import com.ellelia.jtest.util.tests.NonPublic;
import com.ellelia.jtest.util.tests.TestFramework;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * The Ant tasks declared through the antlib, run on the sample build of src/test/resources/ant. jtestcli itself
 * stops at the licence check, so the tries end where the tasks hand over to it; the monitor's goes on behind that
 * check with the switches the task gave.
 */
class AntTasksTryTest {

  /**
   * JUnit gives each test a fresh folder; builds, homes and kits all live under it, so tests share
   * no output.
   */
  @TempDir
  Path _tmp;

  @Test
  void jtestWritesTheCompilationsAndReportsTheListenerHeard() throws Exception {
    File build = sample();
    // Without a jtestcli in home, the task fails where it launches it, and the error names the
    // canonical home/jtestcli path.
    File home = Files.createDirectories( _tmp.resolve( "home" ) ).toFile();   // no jtestcli in it
    BuildException failure = assertThrows( BuildException.class, () -> run( build, home, "junit", "jtest" ) );
    assertTrue( failure.getMessage().contains( new File( home.getCanonicalFile(), "jtestcli" ).getPath() ), failure.getMessage() );

    // The data file is present although the build failed, so it is written before jtestcli is
    // launched.
    JsonObject data = JsonParser.parseString( read( new File( build, "build/jtest/jtest/jtest.data.json" ) ) ).getAsJsonObject();
    assertEquals( "ant-sample", data.get( "name" ).getAsString() );
    // Compilations are checked by position: main first, then tests.
    assertEquals( 2, data.getAsJsonArray( "compilations" ).size() );
    JsonObject main = data.getAsJsonArray( "compilations" ).get( 0 ).getAsJsonObject();
    assertEquals( "main", main.get( "id" ).getAsString() );
    // path() returns canonical paths, so links in the temp folder's path do not break the
    // comparison.
    assertEquals( path( build, "src" ), main.getAsJsonArray( "sourcepath" ).get( 0 ).getAsString() );
    assertEquals( path( build, "build/classes" ), main.getAsJsonArray( "binarypath" ).get( 0 ).getAsString() );
    assertEquals( "17", main.get( "sourcelevel" ).getAsString() );
    JsonObject tests = data.getAsJsonArray( "compilations" ).get( 1 ).getAsJsonObject();
    assertEquals( "tests", tests.get( "id" ).getAsString() );
    // The tests compilation must see main's output folder on its classpath.
    assertTrue( tests.getAsJsonArray( "classpath" ).toString().contains( path( build, "build/classes" ) ) );
    JsonObject junit = data.getAsJsonArray( "testoutcomes" ).get( 0 ).getAsJsonObject();
    assertEquals( "junit", junit.get( "type" ).getAsString() );
    assertEquals( path( build, "build/reports/TEST-com.acme.CalcTest.xml" ), junit.getAsJsonArray( "files" ).get( 0 ).getAsString() );
  }

  @Test
  void jtestFindsTheReportsOfAJunitWithoutTodirInTheProjectFolder() throws Exception {
    File build = sample();
    File home = Files.createDirectories( _tmp.resolve( "home" ) ).toFile();   // no jtestcli in it
    // The junit.basedir target runs junit without a todir; the launch still fails for lack of
    // jtestcli.
    assertThrows( BuildException.class, () -> run( build, home, "junit.basedir", "jtest" ) );

    // junit wrote the report into the project's base folder, not the folder the JVM runs in
    JsonObject data = JsonParser.parseString( read( new File( build, "build/jtest/jtest/jtest.data.json" ) ) ).getAsJsonObject();
    JsonObject junit = data.getAsJsonArray( "testoutcomes" ).get( 0 ).getAsJsonObject();
    assertEquals( "junit", junit.get( "type" ).getAsString() );
    assertTrue( junit.getAsJsonArray( "files" ).toString().contains( path( build, "TEST-com.acme.CalcTest.xml" ) ),
        junit.toString() );
  }

  @Test
  void agentRunsTheNestedJunitWithTheAgentAndItsSettings() throws Exception {
    File build = sample();
    // The home folder is not created here; agentJar makes the parent folders of the jar.
    File home = _tmp.resolve( "home" ).toFile();
    agentJar( new File( home, "integration/coverage/agent.jar" ) );
    // The test target must succeed, since no exception is expected.
    run( build, home, "test" );

    // the forked test JVM started the agent with the settings the task wrote
    File settings = new File( build, "build/jtest/jtest-agent/agent.properties" );
    // The premain file holds exactly the agent argument: "settings=" followed by the canonical
    // settings path.
    assertEquals( "settings=" + settings.getCanonicalPath(), read( new File( settings.getPath() + ".premain" ) ) );
    Properties agent = new Properties();
    agent.load( new java.io.StringReader( read( settings ) ) );
    assertEquals( "com/acme/*", agent.getProperty( "jtest.agent.includes" ) );
    assertEquals( "**/*Test.class", agent.getProperty( "jtest.agent.testIncludes" ) );
    assertEquals( path( build, "build/jtest/jtest-agent/runtime_coverage" ), agent.getProperty( "jtest.agent.runtimeData" ) );
    // junit was given an xml formatter
    assertTrue( new File( build, "build/reports/TEST-com.acme.CalcTest.xml" ).isFile() );
  }

  @Test
  void agentLeavesTheClassesOfTheTestIncludesOutOfTheMetadata() throws Exception {
    File build = sample();
    File home = _tmp.resolve( "home" ).toFile();
    agentJar( new File( home, "integration/coverage/agent.jar" ) );
    run( build, home, "metadata" );

    // Names by the excludes, CalcTest by the test includes
    IDataReader reader = DataFactoryProvider.createReader( new File( build, "build/jtest/jtest-agent/metadata.data" ),
        new String[] { "CMD" }, 2 );
    List<String> classes = new ArrayList<>();
    for (ClassData data : reader.readObject( ClassData.class )) {
      classes.add( data.getClassName() );
    }
    // Only the class that is neither excluded nor a test class is left.
    reader.finish();
    assertEquals( List.of( "com/acme/Calc" ), classes );
  }

  @Test
  void monitorHandsMetadataAndAgentSettingsToJtestcliInMonitorMode() throws Exception {
    File build = sample();
    // a jtestcli that records its folder and arguments, then ends as the real one does at the licence check
    File jtestcli = _tmp.resolve( "home/jtestcli" ).toFile();
    // The script writes its physical working folder on the first line of home/jtestcli.run, then
    // one argument per line, then exits with 134.
    FileUtils.write( jtestcli, "#!/bin/sh\npwd -P > \"$0.run\"\nprintf '%s\\n' \"$@\" >> \"$0.run\"\nexit 134\n", StandardCharsets.UTF_8 );
    jtestcli.setExecutable( true );
    // the nested monitorLocation is read once its text is set
    BuildException failure = assertThrows( BuildException.class, () -> run( build, jtestcli.getParentFile(), "monitor" ) );
    // The task's error carries the script's canonical path and its exit code.
    assertTrue( failure.getMessage().contains( jtestcli.getCanonicalPath() + " failed with return code 134" ), failure.getMessage() );

    File temp = new File( build, "build/jtest/jtest-monitor" );
    assertTrue( read( new File( temp, "monitor/agent.properties" ) ).contains( "jtest.agent.includes=com/acme/*" ) );
    JsonObject data = JsonParser.parseString( read( new File( temp, "jtest.data.json" ) ) ).getAsJsonObject();
    // The monitor task lists only its coverage.metadata file as a test outcome, compared as exact
    // JSON.
    assertEquals( "[{\"type\":\"coverage.metadata\",\"files\":[\"" + path( build, "build/jtest/jtest-monitor/coverage.metadata" )
        + "\"]}]", data.getAsJsonArray( "testoutcomes" ).toString() );

    // jtestcli ran in the project's folder; its switches, as the launcher reads them, with the installation
    List<String> lines = Files.readAllLines( Path.of( jtestcli.getPath() + ".run" ) );
    // pwd -P gives the physical path, so it is compared with the canonical project path.
    assertEquals( build.getCanonicalPath(), lines.get( 0 ) );
    String[] args = lines.subList( 1, lines.size() ).toArray( new String[0] );
    // parseArgs is static, hence the null target; the cast keeps the String[] from being spread as
    // the varargs array.
    Properties switches = (Properties)NonPublic.call( null, JtestcliLauncher.class, "parseArgs", (Object)args );
    // parseArgs returns only the switches, so the install folder and the joined command line are
    // added before the context is built.
    switches.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() );
    switches.setProperty( "runtime.command_line", String.join( " ", args ) );
    // The OSGi framework is started for the context and always stopped in finally.
    Framework framework = TestFramework.start( false );
    try {
      // the context as the configuration service builds it up to the refused licence (134), then the steps that
      // follow the check (without the configuration, the run lists the configurations and ends with 130)
      IJtestApplicationContext context = TestFramework.context( new Controller( new Properties() ), switches, new Properties() );
      assertEquals( "Calculate Application Coverage", context.getTestConfiguration().getName() );
      // what the monitor's run asks of it: the coverage analysis in monitor mode
      CoveragePreferences coverage = new CoveragePreferences( context );
      assertTrue( coverage.isCoverageAnalyzerEnabled() );
      assertTrue( coverage.isMonitorMode() );
      // The context is disposed while the framework is still running.
      ServiceUtil.dispose( context );
    } finally {
      TestFramework.stop( framework );
    }
  }

  @Test
  void monitorKitScriptPrintsTheAgentOptionOfItsFolder() throws Exception {
    // what the monitor task does once jtestcli wrote the coverage report
    File home = _tmp.resolve( "home" ).toFile();
    // The three jars are fakes whose content is just their name; the kit only copies them.
    for (String sJar : new String[] { "agent.jar", "jtest-otel-ext.jar", "opentelemetry-javaagent.jar" }) {
      FileUtils.write( new File( home, "integration/coverage/" + sJar ), sJar, StandardCharsets.UTF_8 );
    }
    File temp = Files.createDirectories( _tmp.resolve( "monitor" ) ).toFile();
    File report = new File( temp, "coverage.xml" );
    FileUtils.write( report, "<Coverage/>", StandardCharsets.UTF_8 );
    File settings = new File( temp, "agent.properties" );
    FileUtils.write( settings, "jtest.agent.autostart=true", StandardCharsets.UTF_8 );
    File zip = _tmp.resolve( "kit/monitor.zip" ).toFile();
    CoverageUtil.storeMonitoringKit( report, settings, zip, home, temp );

    File kit = _tmp.resolve( "unpacked" ).toFile();
    List<String> entries = new ArrayList<>();
    try (ZipFile zipFile = new ZipFile( zip )) {
      // Entry names are kept in zip order while each entry is extracted under kit.
      for (ZipEntry entry : java.util.Collections.list( zipFile.entries() )) {
        entries.add( entry.getName() );
        File file = new File( kit, entry.getName() );
        try (InputStream in = zipFile.getInputStream( entry )) {
          FileUtils.copyInputStreamToFile( in, file );
        }
      }
    }
    // The kit holds two scripts, the three jars, the settings, and the report renamed to
    // static_coverage.xml, all under monitor/.
    assertEquals( List.of( "monitor/agent.sh", "monitor/agent.bat", "monitor/agent.jar", "monitor/jtest-otel-ext.jar",
        "monitor/opentelemetry-javaagent.jar", "monitor/agent.properties", "monitor/static_coverage.xml" ), entries );
    // The script runs from _tmp, not from its own folder, so it must find its folder by itself.
    Process sh = new ProcessBuilder( "sh", new File( kit, "monitor/agent.sh" ).getPath() ).directory( _tmp.toFile() ).start();
    String dir = new File( kit, "monitor" ).getCanonicalPath();
    assertEquals( "-javaagent:" + dir + "/agent.jar=settings=" + dir + "/agent.properties",
        new String( sh.getInputStream().readAllBytes(), StandardCharsets.UTF_8 ).trim() );
    // The exit code is checked only after all output has been read.
    assertEquals( 0, sh.waitFor() );
  }

  /**
   * Each test works on its own copy of the sample build, so targets never see an earlier test's
   * output.
   */
  private File sample() throws Exception {
    File build = _tmp.resolve( "build" ).toFile();
    FileUtils.copyDirectory( new File( "src/test/resources/ant" ), build );
    return build;
  }

  private static void run( File build, File home, String... asTargets ) {
    Project project = new Project();
    project.init();
    project.setBaseDir( build );   // the surefire JVM's basedir property would win otherwise
    project.setUserProperty( "jtest.home", home.getAbsolutePath() );
    // The build file gets the JUnit 4 and Hamcrest jars from the test's own classpath.
    project.setUserProperty( "junit.jar", jarOf( org.junit.Test.class ) );
    project.setUserProperty( "hamcrest.jar", jarOf( org.hamcrest.Matcher.class ) );
    File buildFile = new File( build, "build.xml" );
    project.setUserProperty( "ant.file", buildFile.getAbsolutePath() );   // as Ant's Main sets it
    // Parses build.xml into the project after the user properties are set.
    ProjectHelper.configureProject( project, buildFile );
    // Targets run in the order given, like on Ant's command line.
    project.executeTargets( new Vector<String>( List.of( asTargets ) ) );
  }

  /** An agent jar whose premain writes the agent arguments next to the settings file they name. */
  private static void agentJar( File jar ) throws Exception {
    jar.getParentFile().mkdirs();
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put( Attributes.Name.MANIFEST_VERSION, "1.0" );
    // The manifest names the nested agent class; its class file is copied in from the test
    // classpath.
    manifest.getMainAttributes().putValue( "Premain-Class", RecordingAgent.class.getName() );
    String sClass = RecordingAgent.class.getName().replace( '.', '/' ) + ".class";
    try (JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ), manifest );
        InputStream in = RecordingAgent.class.getClassLoader().getResourceAsStream( sClass )) {
      out.putNextEntry( new JarEntry( sClass ) );
      in.transferTo( out );
    }
  }

  /**
   * The location is converted through a URI, so escaped characters such as spaces come back
   * decoded; the checked exception is wrapped.
   */
  private static String jarOf( Class<?> clazz ) {
    try {
      return new File( clazz.getProtectionDomain().getCodeSource().getLocation().toURI() ).getPath();
    } catch (java.net.URISyntaxException e) {
      throw new IllegalStateException( e );
    }
  }

  private static String path( File build, String sRelative ) throws Exception {
    return new File( build, sRelative ).getCanonicalPath();
  }

  private static String read( File file ) throws Exception {
    return FileUtils.readFileToString( file, StandardCharsets.UTF_8 );
  }

  /**
   * The JVM loads this class from the built jar, so it must be public and static and have a static
   * premain(String).
   */
  public static class RecordingAgent {
    public static void premain( String sArgs ) throws Exception {
      // The argument must start with "settings="; the rest is the settings path, and the record
      // goes next to it with ".premain" appended.
      String sSettings = sArgs.substring( "settings=".length() );
      Files.write( Path.of( sSettings + ".premain" ), sArgs.getBytes( StandardCharsets.UTF_8 ) );
    }
  }
}
