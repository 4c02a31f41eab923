package com.ellelia.jtest.execution.unittests.utdata.analyzers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.Directory;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.context.implementations.TestResult;
import com.ellelia.jtest.execution.unittests.utdata.results.UnitTestViolation;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.testcases.api.IExecutionResult;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A folder of numbered test-event files is read behind the licence check: each finished test becomes
 * an execution result with its status, each failure a violation whose path follows the stack trace.
 */
class UTDataAnalyzerTest
{
  private static final File _PROJECT = new File("src/test/resources/unittests/project").getAbsoluteFile(); //$NON-NLS-1$

  @AfterEach
  void tearDown()
  {
    ServiceUtil.setServicesProvider(null);
  }

  @Test
  void eventFolderBecomesResultsWithStatusAndStackTracePath()
  {
    Properties prefs = new Properties();
    prefs.setProperty("jtest.parser.cache.mode", "disabled"); //$NON-NLS-1$ //$NON-NLS-2$
    TestServiceProvider.install().putService(IParserService.class, new ParserServiceFactory().getService(() -> prefs));
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject(tree, "calc", _PROJECT, path -> "UTF-8", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
    File sourceRoot = new File(_PROJECT, "src/test/java"); //$NON-NLS-1$
    List<String> none = Collections.emptyList();
    IJtestCompilation compilation = new CompilationWrapper("c", "UTF-8", "17", List.of(sourceRoot.getPath()), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      none, none, List.of(System.getProperty("java.home") + "/lib/jrt-fs.jar"), none, none, none, none, none); //$NON-NLS-1$ //$NON-NLS-2$
    // the source root and the package folders as the program's context builder links them (ContextTreeUtil)
    Directory root = new Directory(tree, project, project, sourceRoot, true);
    project.addSourcePaths(List.of(root));
    Directory comDir = new Directory(tree, project, root, new File(sourceRoot, "com")); //$NON-NLS-1$
    root.addChild(comDir);
    Directory example = new Directory(tree, project, comDir, new File(sourceRoot, "com/example")); //$NON-NLS-1$
    comDir.addChild(example);
    example.addChild(new JavaFile(tree, project, example, new File(sourceRoot, "com/example/CalcTest.java"), compilation)); //$NON-NLS-1$
    TestResult events = new TestResult(tree, project, project, new File(_PROJECT, "target/jtest/utdata"), "junit.listener"); //$NON-NLS-1$ //$NON-NLS-2$

    List<IResult> results = new UTDataAnalyzer(null).process(Collections.<ITestableInput>singletonList(events), context(prefs), null, null);

    Map<String, IExecutionResult.Status> statuses = new HashMap<>();
    for (IResult result : results) {
      if (result instanceof IExecutionResult) {
        IExecutionResult executed = (IExecutionResult) result;
        statuses.put(executed.getTest().getName(), executed.getStatus());
      }
    }
    assertEquals(IExecutionResult.Status.Passed, statuses.get("testAdd"), statuses.toString()); //$NON-NLS-1$
    assertEquals(IExecutionResult.Status.Failed, statuses.get("testSub"), statuses.toString()); //$NON-NLS-1$
    assertEquals(IExecutionResult.Status.Incomplete, statuses.get("testDiv"), statuses.toString()); //$NON-NLS-1$

    List<UnitTestViolation> violations = results.stream().filter(UnitTestViolation.class::isInstance)
      .map(UnitTestViolation.class::cast).collect(Collectors.toList());
    assertEquals(2, violations.size(), violations.toString());
    UnitTestViolation failure = violations.stream().filter(v -> v.getMessage().contains("expected")).findFirst().orElse(null); //$NON-NLS-1$
    assertNotNull(failure, violations.toString());
    assertEquals(17, failure.getResultLocation().getSourceRange().getStartLine());
    IPathElement[] path = failure.getThrowable().getElements();
    assertTrue(path.length >= 1);
    assertTrue(path[path.length - 1].getDescription().contains("testSub"), path[path.length - 1].getDescription());
  }

  private static IResultsServiceContext context(final Properties prefs)
  {
    return new IResultsServiceContext() {

      @Override
      public Properties getPreferences()
      {
        return prefs;
      }

      @Override
      public void reportSetupResult(ISetupResult result)
      {}

      @Override
      public ITestConfiguration getTestConfiguration()
      {
        return null;
      }
    };
  }
}
