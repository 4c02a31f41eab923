/*
 * Gathers coverage outputs that a build left in a fixed subfolder of the Maven build directory and
 * reports them as named test outcomes. getOutcomes checks, in order, the metadata file in each
 * serializer format, the runtime coverage data, a test-info folder, and an agent settings path;
 * the last two are named by project properties. Only the metadata files and the test-info folder
 * are checked for existence. The runtime entry is always added, and the agent path is added
 * whenever its property is set.
 */
package com.ellelia.jtest.plugin.maven.pluginsupport;

import com.ellelia.jtest.common.util.FileUtil;
import com.ellelia.jtest.instrumentation.data.implementation.serializer.SerializersFactory;
import com.ellelia.jtest.plugin.TestOutcome;
import com.ellelia.jtest.plugin.api.ITestPluginSupport;
import com.ellelia.jtest.plugin.maven.LogWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.component.annotations.Component;

@Component(role=ITestPluginSupport.class, hint="jtest-maven-plugin-support-coverage")
public class JtestCoverageSupport implements ITestPluginSupport
{
  public static final String _JTEST_COVERAGE_ID = "jtest-coverage";
  private static final String _RUNTIME_DATA_LOCATION = "runtime_coverage";
  
  @Override
  public Set<TestOutcome> getOutcomes(MavenProject mavenProject, LogWrapper logger, boolean forceTestReportsImport)
  {
    // Insertion order fixes the outcome order: metadata, runtime, test info, agent settings.
    final Set<TestOutcome> results = new LinkedHashSet<TestOutcome>(1);
    final File outputDir = getJtestDirectoryFor(mavenProject);
    
    final File metadataFile = new File(outputDir, "metadata");
    final SerializersFactory.SERIALIZER[] values = SerializersFactory.SERIALIZER.values();
    for (SerializersFactory.SERIALIZER value : values)
    {
      // One candidate per serializer: the metadata path plus that serializer's extension. Every
      // one that exists is added under the same coverage.metadata key.
      final File file = new File(metadataFile.getAbsolutePath() + value.extension);
      if (file.exists())
      {
        results.add(TestOutcome.singleFile("coverage.metadata", file));
      }
    }
    
    List<File> runtimeOutcomes = findRuntimeOutcomes(new File(outputDir, _RUNTIME_DATA_LOCATION));
    if (!runtimeOutcomes.isEmpty()) {
      results.add(new TestOutcome("coverage.runtime", asPaths(runtimeOutcomes)));
    }
    
    final File testInfoFolder = getTestInfoDataDir(mavenProject);
    // The property value is used as given, so a relative name resolves against the JVM working
    // directory rather than the build folder. The outcome is added only if that path exists.
    if (testInfoFolder != null && testInfoFolder.exists()) {
      results.add(TestOutcome.singleFile("junit.listener", testInfoFolder));
    }
    
    final String pathToAgentSettingFile = getPathToAgentSettingFile( mavenProject );
    // Added whenever the property is set, without checking that the file exists.
    if ( pathToAgentSettingFile != null )
    {
      results.add( TestOutcome.singlePath( "agent.properties", pathToAgentSettingFile ) );
    }
    
    return results;
  }
  
  @Override
  public String getPluginId()
  {
    return _JTEST_COVERAGE_ID;
  }
  
  /**
   * A directory argument means the data sits one level deeper, in a same-named entry:
   * runtime_coverage/runtime_coverage. Otherwise the path itself is the base for the similar-file
   * search.
   */
  private static List<File> findRuntimeOutcomes(File runtimeData) {
    final File runtimeDataFile;
    if (runtimeData.isDirectory()) {
      runtimeDataFile = new File(runtimeData, _RUNTIME_DATA_LOCATION);
    }
    else {
      runtimeDataFile = runtimeData;
    }
    
    Set<File> runtimeDataFiles = FileUtil.findSimilarFiles(runtimeDataFile);
    if (runtimeDataFiles.isEmpty())
    {
      // With no matches, the original path is kept. The list therefore always has at least one
      // entry, and getOutcomes always adds a coverage.runtime outcome. This step needs
      // findSimilarFiles to return a set that accepts additions.
      runtimeDataFiles.add(runtimeData);
    }
    // Callers get a read-only copy.
    return Collections.unmodifiableList(new ArrayList<File>(runtimeDataFiles));
  }
  
  private static File getJtestDirectoryFor(final MavenProject project)
  {
    // The Maven build directory, target by default, plus the fixed subfolder.
    final String outputDirectoryPath = project.getBuild().getDirectory();
    return new File(outputDirectoryPath, "jtest");
  }
  
  private static List<String> asPaths(List<File> files) {
    final List<String> paths = new ArrayList<String>(files.size());
    for (File file : files)
    {
      paths.add(file.getAbsolutePath());
    }
    return paths;
  }
  
  private String getPathToAgentSettingFile(MavenProject project) {
    final Properties projectProperties = project.getProperties();
    return projectProperties.getProperty("jtest.agent.properties.path");
  }
  
  private File getTestInfoDataDir(MavenProject project) {
    final Properties projectProperties = project.getProperties();
    String testInfoDirName = projectProperties.getProperty("jtest.agent.test.info.data.dir.name");
    if (testInfoDirName == null) {
      return null;
    }
    return new File(testInfoDirName);
  }
  
  public static enum RUNTIME
  {
    EXISTS, WILL_BE_GENERATED;
  }

}
