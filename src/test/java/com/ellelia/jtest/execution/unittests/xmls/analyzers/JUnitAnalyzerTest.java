package com.ellelia.jtest.execution.unittests.xmls.analyzers;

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
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.IPathElement;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.results.api.IUnitTestViolation;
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
 * A Surefire report of a project is read behind the licence check: each test becomes an execution
 * result with its status, and each failure and error a violation whose path follows the stack trace.
 */
class JUnitAnalyzerTest
{
  private static final File _PROJECT = new File("src/test/resources/unittests/project"); //$NON-NLS-1$

  @AfterEach
  void tearDown()
  {
    ServiceUtil.setServicesProvider(null);
  }

  @Test
  void reportBecomesResultsWithStatusAndStackTracePath()
  {
    Properties prefs = new Properties();
    prefs.setProperty("jtest.parser.cache.mode", "disabled"); //$NON-NLS-1$ //$NON-NLS-2$
    TestServiceProvider.install().putService(IParserService.class, new ParserServiceFactory().getService(() -> prefs));
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject(tree, "calc", _PROJECT.getAbsoluteFile(), path -> "UTF-8", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
    File sourceRoot = new File(_PROJECT.getAbsoluteFile(), "src/test/java"); //$NON-NLS-1$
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
    TestResult report = new TestResult(tree, project, project,
      new File(_PROJECT.getAbsoluteFile(), "target/surefire-reports/TEST-com.example.CalcTest.xml"), "junit"); //$NON-NLS-1$ //$NON-NLS-2$

    List<IResult> results = new JUnitAnalyzer(null).process(Collections.<ITestableInput>singletonList(report), context(prefs), null, null);

    Map<String, IExecutionResult.Status> statuses = new HashMap<>();
    for (IResult result : results) {
      if (result instanceof IExecutionResult) {
        IExecutionResult executed = (IExecutionResult) result;
        statuses.put(executed.getTest().getName(), executed.getStatus());
      }
    }
    assertEquals(IExecutionResult.Status.Passed, statuses.get("testAdd")); //$NON-NLS-1$
    assertEquals(IExecutionResult.Status.Failed, statuses.get("testSub")); //$NON-NLS-1$
    assertEquals(IExecutionResult.Status.Incomplete, statuses.get("testDiv")); //$NON-NLS-1$

    List<IUnitTestViolation> violations = results.stream().filter(IUnitTestViolation.class::isInstance)
      .map(IUnitTestViolation.class::cast).collect(Collectors.toList());
    assertEquals(2, violations.size(), violations.toString());
    IUnitTestViolation failure = violations.stream().filter(v -> v.getMessage().contains("expected")).findFirst().orElse(null); //$NON-NLS-1$
    assertNotNull(failure, violations.toString());
    assertEquals(17, failure.getResultLocation().getSourceRange().getStartLine());
    IPathElement[] path = ((com.ellelia.jtest.execution.unittests.xmls.results.UnitTestViolation) failure).getThrowable().getElements();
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
