package com.ellelia.jtest.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.Directory;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.context.implementations.TestResult;
import com.ellelia.jtest.coverage.common.RuntimeEventProcessor;
import com.ellelia.jtest.coverage.common.RuntimeEventProcessor.TestCoverageInfo;
import com.ellelia.jtest.coverage.internal.osgi.CoverageUtil;
import com.ellelia.jtest.execution.runtime.api.IAgentConsts;
import com.ellelia.jtest.execution.unittests.utdata.junit.UTDataReader;
import com.ellelia.jtest.instrumentation.ClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfigurationBuilder;
import com.ellelia.jtest.instrumentation.data.api.IDataReader;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;
import com.ellelia.jtest.instrumentation.data.runtime.api.ICoveredLine;
import com.ellelia.jtest.instrumentation.data.runtime.api.IReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeTestInfo;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestBeginMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestEndMarker;
import com.ellelia.jtest.instrumentation.data.runtime.api.RuntimeDataFactory;
import com.ellelia.jtest.instrumentation.data.util.DataFactoryProvider;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.runtime.junit5.JtestTestExecutionListener;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.testcases.api.IExecutionResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The coverage agent on the sample project (src/test/resources/agent/sample): its JUnit 5 tests run in a
 * JVM started with the agent argument and the settings that the agent goal writes; the program then reads
 * the runtime coverage and the test events behind the licence check, through its own readers.
 */
class AgentTryTest
{
  private static final File _SAMPLE = new File("src/test/resources/agent/sample").getAbsoluteFile(); //$NON-NLS-1$

  @TempDir
  Path _tmp;

  @AfterEach
  void tearDown()
  {
    ServiceUtil.setServicesProvider(null);
  }

  @Test
  void sampleTestsGiveCoveredLinesAndTestStatuses() throws Exception
  {
    File jtestDir = runSample();

    IDataReader reader = DataFactoryProvider.createReader(new File(jtestDir, "metadata.kryo"), new String[] { "CMD", "JCMD" }, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    ClassData calc = reader.readObject(ClassData.class)[0];
    reader.finish();
    Set<Integer> executable = new TreeSet<Integer>();
    for (IMethodData method : calc.getMethods()) {
      executable.addAll(method.getExecutableLines());
    }
    assertTrue(executable.contains(17), executable.toString());
    List<File> runtimeFiles = CoverageUtil.expandDirectories(List.of(new File(jtestDir, "runtime_coverage"))); //$NON-NLS-1$
    assertEquals(1, runtimeFiles.size(), runtimeFiles.toString());
    RuntimeEventProcessor processor = new RuntimeEventProcessor();
    processor.processFile(runtimeFiles.get(0), Set.of(calc.getClassId()));
    Set<Integer> covered = new TreeSet<Integer>();
    for (TestCoverageInfo info : processor.removeTestCoverageInfos(calc.getClassId())) {
      for (int line : info.getLines()) {
        covered.add(line);
      }
    }
    // the constructor, add and sub ran; div's line threw before its mark (lines are marked as they
    // complete) and neg was not called
    assertEquals(new TreeSet<Integer>(List.of(3, 5, 9)), covered);

    Map<String, IExecutionResult.Status> statuses = testStatuses(new File(jtestDir, "unit_test_data")); //$NON-NLS-1$
    assertEquals(IExecutionResult.Status.Passed, statuses.get("testAdd"), statuses.toString()); //$NON-NLS-1$
    assertEquals(IExecutionResult.Status.Failed, statuses.get("testSub"), statuses.toString()); //$NON-NLS-1$
    assertEquals(IExecutionResult.Status.Incomplete, statuses.get("testDiv"), statuses.toString()); //$NON-NLS-1$
  }

  /**
   * Tests are associated with coverage (the default the agent goal leaves): the lines hit while a test runs
   * come between its begin and end markers, after the id of its test class.
   */
  @Test
  void linesOfATestComeBetweenItsMarkers() throws Exception
  {
    File jtestDir = runSample();

    IReader reader = RuntimeDataFactory.createReader(CoverageUtil.expandDirectories(
        List.of(new File(jtestDir, "runtime_coverage"))).get(0)); //$NON-NLS-1$
    assertTrue(reader.init());
    Map<String, Set<Integer>> linesByTest = new HashMap<String, Set<Integer>>();
    String sTest = null;
    boolean bTestClassKnown = false;
    IRuntimeEvent event;
    while ((event = reader.readData()) != null) {
      if (event instanceof ITestBeginMarker) {
        assertEquals(null, sTest);
        sTest = TestIdEncDecUtil.decode(((ITestBeginMarker)event).getTestId()).sMethodName;
        bTestClassKnown = false;
      } else if (event instanceof IRuntimeTestInfo) {
        bTestClassKnown = true;
      } else if (event instanceof ICoveredLine) {
        assertTrue(bTestClassKnown, sTest);
        linesByTest.computeIfAbsent(sTest, s -> new TreeSet<Integer>()).add(((ICoveredLine)event).getLine());
      } else if (event instanceof ITestEndMarker) {
        assertEquals(sTest, TestIdEncDecUtil.decode(((ITestEndMarker)event).getTestId()).sMethodName);
        sTest = null;
      }
    }
    reader.finish();
    assertEquals(Set.of(3, 5), linesByTest.get("testAdd")); //$NON-NLS-1$
    assertEquals(Set.of(3, 9), linesByTest.get("testSub")); //$NON-NLS-1$
    assertEquals(Set.of(3), linesByTest.get("testDiv")); //$NON-NLS-1$
  }

  /**
   * An exclude given in the agent argument (over the settings file) keeps the class as it is: the tests
   * still run and are marked, but no line of it is recorded.
   */
  @Test
  void excludedClassIsNotRecorded() throws Exception
  {
    File jtestDir = runSample(",excludes=\"com/example/Calc\"", false); //$NON-NLS-1$

    IReader reader = RuntimeDataFactory.createReader(CoverageUtil.expandDirectories(
        List.of(new File(jtestDir, "runtime_coverage"))).get(0)); //$NON-NLS-1$
    assertTrue(reader.init());
    int tests = 0;
    IRuntimeEvent event;
    while ((event = reader.readData()) != null) {
      assertFalse(event instanceof ICoveredLine, event.toString());
      if (event instanceof ITestEndMarker) {
        tests++;
      }
    }
    reader.finish();
    assertEquals(3, tests);
  }

  /**
   * With enableJacoco the metadata has JaCoCo's class ids and the agent records through JaCoCo: the same
   * lines are read back from its execution data and the classes it dumped.
   */
  @Test
  void jacocoModeGivesTheSameLines() throws Exception
  {
    File jtestDir = runSample("", true); //$NON-NLS-1$

    IDataReader reader = DataFactoryProvider.createReader(new File(jtestDir, "metadata.kryo"), new String[] { "JCMD" }, 2); //$NON-NLS-1$ //$NON-NLS-2$
    ClassData calc = reader.readObject(ClassData.class)[0];
    reader.finish();
    File runtimeFile = CoverageUtil.expandDirectories(List.of(new File(jtestDir, "runtime_coverage"))).get(0); //$NON-NLS-1$
    RuntimeEventProcessor processor = new RuntimeEventProcessor();
    processor.processFile(runtimeFile, Set.of(calc.getClassId()));
    Set<Integer> covered = new TreeSet<Integer>();
    for (TestCoverageInfo info : processor.removeTestCoverageInfos(calc.getClassId())) {
      for (int line : info.getLines()) {
        covered.add(line);
      }
    }
    assertEquals(new TreeSet<Integer>(List.of(3, 5, 9)), covered);
  }

  /**
   * Compiles the sample, collects its metadata as the agent goal does, and runs its tests with the agent.
   *
   * @return the sample's target/jtest folder
   */
  private File runSample() throws Exception
  {
    return runSample("", false); //$NON-NLS-1$
  }

  /**
   * @param sMoreArgs what follows the settings file in the agent argument
   * @param bJacoco whether the agent goal was told to use JaCoCo
   */
  private File runSample( String sMoreArgs, boolean bJacoco ) throws Exception
  {
    File classes = compile("src/main/java/com/example/Calc.java", "classes", null); //$NON-NLS-1$ //$NON-NLS-2$
    File testClasses = compile("src/test/java/com/example/CalcTest.java", "test-classes", classes); //$NON-NLS-1$ //$NON-NLS-2$
    File jtestDir = _tmp.resolve("target/jtest").toFile(); //$NON-NLS-1$
    jtestDir.mkdirs();
    assertEquals(1, new ClassInstrumentator(InstrumentationConfigurationBuilder.newBuilder().inputs(List.of(classes))
        .metadata(new File(jtestDir, "metadata.kryo")).classpathContainer(ClasspathContainer.newBuilder().add(classes).build()) //$NON-NLS-1$
        .doMetadata().enableJacoco(bJacoco).build(), ClassInstrumentator.Scope.Code).doWork());
    Properties settings = settings(jtestDir);
    settings.setProperty(IAgentConsts.JACOCO_MODE.property(), Boolean.toString(bJacoco));
    run(settings, sMoreArgs, classes, testClasses);
    return jtestDir;
  }

  /**
   * The agent settings as the agent goal writes them for the sample.
   */
  private Properties settings( File jtestDir )
  {
    Properties settings = new Properties();
    settings.setProperty(IAgentConsts.INCLUDES_PARAM.property(), "com/example/*"); //$NON-NLS-1$
    settings.setProperty(IAgentConsts.TEST_INCLUDES_PARAM.property(), "com/example/CalcTest.class"); //$NON-NLS-1$
    settings.setProperty(IAgentConsts.RUNTIME_DATA_PARAM.property(), new File(jtestDir, "runtime_coverage").getPath()); //$NON-NLS-1$
    settings.setProperty(IAgentConsts.TEST_INFOS.property(), new File(jtestDir, "unit_test_data").getPath()); //$NON-NLS-1$
    settings.setProperty(IAgentConsts.SKIP_COLLECTING_COVERAGE.property(), "false"); //$NON-NLS-1$
    settings.setProperty(IAgentConsts.SKIP_COLLECTING_TEST_INFO.property(), "false"); //$NON-NLS-1$
    settings.setProperty(IAgentConsts.SERVER_ENABLED.property(), "false"); //$NON-NLS-1$
    settings.setProperty(IAgentConsts.AUTOSTART.property(), "true"); //$NON-NLS-1$
    settings.setProperty(IAgentConsts.SILENT_MODE.property(), "true"); //$NON-NLS-1$
    return settings;
  }

  /**
   * Runs the sample tests in a JVM with the agent. The agent jar holds only its manifest, the agent's and
   * runtime's classes are on the class path of this build, with the runtime jar's listener service.
   */
  private void run( Properties settings, String sMoreArgs, File classes, File testClasses ) throws Exception
  {
    File settingsFile = _tmp.resolve("target/jtest/agent.properties").toFile(); //$NON-NLS-1$
    try (OutputStream out = new FileOutputStream(settingsFile)) {
      settings.store(out, null);
    }
    File agentJar = _tmp.resolve("home/integration/coverage/agent.jar").toFile(); //$NON-NLS-1$
    agentJar.getParentFile().mkdirs();
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
    manifest.getMainAttributes().put(new Attributes.Name("Premain-Class"), Agent.class.getName()); //$NON-NLS-1$
    new JarOutputStream(new FileOutputStream(agentJar), manifest).close();
    File services = _tmp.resolve("services/META-INF/services/org.junit.platform.launcher.TestExecutionListener").toFile(); //$NON-NLS-1$
    services.getParentFile().mkdirs();
    Files.writeString(services.toPath(), JtestTestExecutionListener.class.getName());

    String sClassPath = String.join(File.pathSeparator, classes.getPath(), testClasses.getPath(),
        _tmp.resolve("services").toString(), System.getProperty("java.class.path")); //$NON-NLS-1$ //$NON-NLS-2$
    List<String> command = new ArrayList<String>();
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
    command.add("-javaagent:" + agentJar.getPath() + "=settings=" + settingsFile.getPath() + sMoreArgs); //$NON-NLS-1$ //$NON-NLS-2$
    command.add("-cp"); //$NON-NLS-1$
    command.add(sClassPath);
    command.add(SampleLauncher.class.getName());
    command.add("com.example.CalcTest"); //$NON-NLS-1$
    File log = _tmp.resolve("run.log").toFile(); //$NON-NLS-1$
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
    assertTrue(process.waitFor(120, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue(), Files.readString(log.toPath()));
  }

  /**
   * The test events as the unit-test reader of the program reports them, by test name.
   */
  private static Map<String, IExecutionResult.Status> testStatuses( File testInfoDir ) throws Exception
  {
    Properties prefs = new Properties();
    prefs.setProperty("jtest.parser.cache.mode", "disabled"); //$NON-NLS-1$ //$NON-NLS-2$
    TestServiceProvider.install().putService(IParserService.class, new ParserServiceFactory().getService(() -> prefs));
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject(tree, "calc", _SAMPLE, path -> "UTF-8", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
    File sourceRoot = new File(_SAMPLE, "src/test/java"); //$NON-NLS-1$
    List<String> none = Collections.emptyList();
    IJtestCompilation compilation = new CompilationWrapper("c", "UTF-8", "17", List.of(sourceRoot.getPath()), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      none, none, List.of(System.getProperty("java.home") + "/lib/jrt-fs.jar"), none, none, none, none, none); //$NON-NLS-1$ //$NON-NLS-2$
    Directory root = new Directory(tree, project, project, sourceRoot, true);
    project.addSourcePaths(List.of(root));
    Directory comDir = new Directory(tree, project, root, new File(sourceRoot, "com")); //$NON-NLS-1$
    root.addChild(comDir);
    Directory example = new Directory(tree, project, comDir, new File(sourceRoot, "com/example")); //$NON-NLS-1$
    comDir.addChild(example);
    example.addChild(new JavaFile(tree, project, example, new File(sourceRoot, "com/example/CalcTest.java"), compilation)); //$NON-NLS-1$
    TestResult events = new TestResult(tree, project, project, testInfoDir, "junit.listener"); //$NON-NLS-1$

    Collection<? extends IResult> results = UTDataReader.read(context(prefs), events);
    Map<String, IExecutionResult.Status> statuses = new HashMap<String, IExecutionResult.Status>();
    for (IResult result : results) {
      if (result instanceof IExecutionResult) {
        IExecutionResult executed = (IExecutionResult)result;
        statuses.put(executed.getTest().getName(), executed.getStatus());
      }
    }
    return statuses;
  }

  private static IResultsServiceContext context( final Properties prefs )
  {
    return new IResultsServiceContext() {

      @Override
      public Properties getPreferences()
      {
        return prefs;
      }

      @Override
      public void reportSetupResult( ISetupResult result )
      {
      }

      @Override
      public ITestConfiguration getTestConfiguration()
      {
        return null;
      }
    };
  }

  private File compile( String sSource, String sDir, File classPath ) throws Exception
  {
    File out = _tmp.resolve(sDir).toFile();
    out.mkdirs();
    String sClassPath = classPath == null ? System.getProperty("java.class.path") //$NON-NLS-1$
        : classPath.getPath() + File.pathSeparator + System.getProperty("java.class.path"); //$NON-NLS-1$
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    assertEquals(0, javac.run(null, null, null, "-g", "--release", "17", "-cp", sClassPath, "-d", out.getPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        new File(_SAMPLE, sSource).getPath()));
    return out;
  }
}
