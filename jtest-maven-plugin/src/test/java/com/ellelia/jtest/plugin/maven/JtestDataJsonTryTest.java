/*
 * Runs both sides of the data JSON end to end on a two-module sample. Two Maven projects are built
 * in memory, with sources in the sample tree and every build folder created fresh in a temporary
 * directory. They are inspected with the compiler, custom-compilation and Surefire supports, and
 * the JSON is written. The test then reads the JSON back with the program's data reader and checks
 * compilations, the report and the reactor classpath. Finally it builds a testing context from the
 * same file and checks its projects and files.
 */
package com.ellelia.jtest.plugin.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.configuration.data.DataElementsFactory;
import com.ellelia.jtest.configuration.internal.osgi.ConfigurationService;
import com.ellelia.jtest.context.ContextProviderService;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.ITestingContext;
import com.ellelia.jtest.controller.api.configuration.IDataElement;
import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.jtest.data.api.IProjectData;
import com.ellelia.jtest.data.api.IReportData;
import com.ellelia.jtest.data.impl.ProjectData;
import com.ellelia.jtest.plugin.PluginProject;
import com.ellelia.jtest.plugin.api.IBuildPluginSupport;
import com.ellelia.jtest.plugin.api.ITestPluginSupport;
import com.ellelia.jtest.plugin.maven.inspect.ProjectsInspector;
import com.ellelia.jtest.plugin.maven.naming.DefaultNamingCreator;
import com.ellelia.jtest.plugin.maven.pluginsupport.CompilerPlugin;
import com.ellelia.jtest.plugin.maven.pluginsupport.JtestCustomCompilationSupport;
import com.ellelia.jtest.plugin.maven.pluginsupport.SurefirePlugin;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.maven.model.Dependency;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jtest goal's data JSON for the two-module sample (src/test/resources/maven/sample: a with a test report, b
 * depending on a), written by the plugin's own inspection of the reactor, read back by the program's data
 * reader, and made into the testing context of -data (what the run does after the licence check).
 */
class JtestDataJsonTryTest {

  /**
   * Resolved against the working directory, so the test has to run from a folder one level below
   * the one holding src/test/resources. The path keeps its '..' segment.
   */
  private static final File SAMPLE = new File("../src/test/resources/maven/sample").getAbsoluteFile();

  @TempDir
  Path _target;

  @Test
  void reactorBecomesDataJsonThatTheProgramReads() throws Exception {
    MavenProject a = module("a");
    Files.createDirectories(_target.resolve("a/classes"));
    Files.createDirectories(_target.resolve("a/test-classes"));
    // a gets class, test-class and report folders, b only a class folder. The report written here
    // is the single file the junit outcome is expected to list.
    Path report = Files.createDirectories(_target.resolve("a/surefire-reports")).resolve("TEST-com.acme.a.GreeterTest.xml");
    Files.writeString(report, "<testsuite name=\"com.acme.a.GreeterTest\" tests=\"1\"/>");
    MavenProject b = module("b");
    Files.createDirectories(_target.resolve("b/classes"));
    // The dependency names exactly a's group, artifact and version, so b's dependency can be
    // matched to the reactor project a.
    Dependency onA = new Dependency();
    onA.setGroupId("com.acme");
    onA.setArtifactId("a");
    onA.setVersion("1.0");
    b.getDependencies().add(onA);

    LogWrapper logger = new LogWrapper(new SystemStreamLog());
    List<IBuildPluginSupport> buildPlugins = Arrays.asList(new CompilerPlugin(), new JtestCustomCompilationSupport());
    List<ITestPluginSupport> testPlugins = Collections.singletonList(new SurefirePlugin());
    // values() keeps only the inspected projects, dropping the map's keys.
    Collection<PluginProject> projects = ProjectsInspector.inspect(Arrays.asList(a, b), buildPlugins, testPlugins, null,
        Collections.emptySet(), logger, new DefaultNamingCreator(), true, "3.9.9").values();
    String sJson = _target.resolve("jtest.data.json").toString();
    JSONCreator.writeJson(projects, sJson, logger);

    // The projects are keyed by name. toMap throws on a duplicate key, so two projects with one
    // name would fail here rather than at the size check.
    Map<String, ProjectData> read = DataElementsFactory.makeDataElements(new String[] { sJson })
        .get("classpath_project").stream().map((IDataElement element) -> element.getModel(ProjectData.class))
        .collect(Collectors.toMap(IProjectData::getName, project -> project));
    assertEquals(2, read.size());

    ICompilationData aMain = compilation(read.get("com.acme:a"), "default-compile");
    // SAMPLE still contains '..', so equality with getCanonicalPath shows that the source root was
    // canonicalised on its way into the JSON.
    assertEquals(List.of(new File(SAMPLE, "a/src/main/java").getCanonicalPath()), aMain.getSourcepath());
    // The expected 17 and UTF-8 are the maven.compiler.release and project.build.sourceEncoding
    // properties set in module().
    assertEquals("17", aMain.getSourcelevel());
    assertEquals("UTF-8", aMain.getEncoding());
    ICompilationData aTest = compilation(read.get("com.acme:a"), "default-testCompile");
    assertEquals(List.of(new File(SAMPLE, "a/src/test/java").getCanonicalPath().replace(File.separatorChar, '/') + "/**"),
        aTest.getTests());
    IReportData junit = read.get("com.acme:a").getReports().stream().filter(r -> "junit".equals(r.getType()))
        .findFirst().get();
    // The report is listed by the path as created under the temporary folder, which is not
    // canonicalised, unlike the source roots.
    assertEquals(Collections.singleton(report.toString()), junit.getFiles());

    // b sees a's classes through the reactor, not through a resolved jar
    ICompilationData bMain = compilation(read.get("com.acme:b"), "default-compile");
    assertTrue(bMain.getClasspath().contains(_target.resolve("a/classes").toFile().getCanonicalPath()),
        bMain.getClasspath().toString());

    // the testing context that -data builds from it: both modules, their sources and a's Surefire report
    Properties settings = new Properties();
    // Resolved from the working directory in the same way as SAMPLE.
    settings.setProperty("jtest.installdir", new File("../install").getAbsolutePath());
    settings.setProperty("jtest.data", sJson);
    settings.setProperty("jtest.supported.javaversion", "17");
    ITestingContext testingContext = new ContextProviderService()
        .getTestingContext(new ConfigurationService().getConfiguration(settings, new Properties(), null));
    // Project names are compared as sorted sets, so the order in which the context lists projects
    // does not matter.
    assertEquals(new TreeSet<>(List.of("com.acme:a", "com.acme:b")),
        testingContext.getProjects().stream().map(IJtestProject::getProjectName).collect(Collectors.toCollection(TreeSet::new)));
    // Only file names are compared, sorted, so two files with one name would count once. The set
    // is the modules' three sources plus a's report.
    assertEquals(new TreeSet<>(List.of("Greeter.java", "GreeterTest.java", "Main.java", "TEST-com.acme.a.GreeterTest.xml")),
        testingContext.getFilteredFiles(List.of()).stream().map(input -> ((IFile)input).getName())
            .collect(Collectors.toCollection(TreeSet::new)));
  }

  /**
   * The pom file is set so the project has a base directory. Sources point into the sample tree,
   * and the build, class and test-class folders point into the temporary one.
   */
  private MavenProject module(String sName) {
    File dir = new File(SAMPLE, sName);
    MavenProject project = new MavenProject();
    project.setGroupId("com.acme");
    project.setArtifactId(sName);
    project.setVersion("1.0");
    project.setName(sName);
    project.setFile(new File(dir, "pom.xml"));
    project.getBuild().setDirectory(_target.resolve(sName).toString());
    project.getBuild().setOutputDirectory(_target.resolve(sName + "/classes").toString());
    project.getBuild().setTestOutputDirectory(_target.resolve(sName + "/test-classes").toString());
    project.addCompileSourceRoot(new File(dir, "src/main/java").getPath());
    project.addTestCompileSourceRoot(new File(dir, "src/test/java").getPath());
    project.getProperties().setProperty("project.build.sourceEncoding", "UTF-8");
    project.getProperties().setProperty("maven.compiler.release", "17");
    return project;
  }

  private static ICompilationData compilation(ProjectData project, String sId) {
    // get() throws NoSuchElementException when no compilation has that id, which fails the test at
    // that point.
    return project.getCompilations().stream().filter(c -> sId.equals(c.getId())).findFirst().get();
  }
}
