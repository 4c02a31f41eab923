package com.ellelia.jtest.execution.unittests.postprocessors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.Directory;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.context.implementations.TestResult;
import com.ellelia.jtest.execution.unittests.xmls.junit.JUnitResultReader;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.results.api.issuetracking.IIssueTrackingTagsService;
import com.ellelia.xtest.results.api.issuetracking.IssueTrackingTagsService;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.testcases.api.IExecutionResult;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Results of a test file get the issue-tracker associations that the method name suffix and the Javadoc
 * tags of the test give, for the tags that the issue-tracking services name.
 */
class UnitTestPostProcessorTest
{
  private static final File _PROJECT = new File("src/test/resources/unittests/project").getAbsoluteFile(); //$NON-NLS-1$

  @AfterEach
  void tearDown()
  {
    ServiceUtil.setServicesProvider(null);
  }

  @Test
  void nameSuffixAndJavadocTagBecomeAssociations() throws Exception
  {
    Properties prefs = new Properties();
    prefs.setProperty("jtest.parser.cache.mode", "disabled"); //$NON-NLS-1$ //$NON-NLS-2$
    TestServiceProvider provider = TestServiceProvider.install();
    provider.putService(IParserService.class, new ParserServiceFactory().getService(() -> prefs));
    // the tags of the settings, in any case
    prefs.setProperty(IssueTrackingTagsService.TAGS_KEY, "BUG, task"); //$NON-NLS-1$
    provider.putService(IIssueTrackingTagsService.Factory.class, new IssueTrackingTagsService.Factory());
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject(tree, "calc", _PROJECT, path -> "UTF-8", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
    File sourceRoot = new File(_PROJECT, "src/test/java"); //$NON-NLS-1$
    List<String> none = Collections.emptyList();
    IJtestCompilation compilation = new CompilationWrapper("c", "UTF-8", "17", List.of(sourceRoot.getPath()), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      none, none, List.of(System.getProperty("java.home") + "/lib/jrt-fs.jar"), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$
      // the sample test imports JUnit 5, so its compilation has the JUnit API on the class path (or it does not parse)
      List.of(new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()), none);
    // the source root and the package folders as the program's context builder links them (ContextTreeUtil)
    Directory root = new Directory(tree, project, project, sourceRoot, true);
    project.addSourcePaths(List.of(root));
    Directory comDir = new Directory(tree, project, root, new File(sourceRoot, "com")); //$NON-NLS-1$
    root.addChild(comDir);
    Directory example = new Directory(tree, project, comDir, new File(sourceRoot, "com/example")); //$NON-NLS-1$
    comDir.addChild(example);
    example.addChild(new JavaFile(tree, project, example, new File(sourceRoot, "com/example/CalcTest.java"), compilation)); //$NON-NLS-1$
    TestResult report = new TestResult(tree, project, project,
      new File(_PROJECT, "target/surefire-reports/TEST-com.example.CalcTest.xml"), "junit"); //$NON-NLS-1$ //$NON-NLS-2$
    IResultsServiceContext context = context(prefs);

    List<IResult> results = new UnitTestPostProcessor().process(JUnitResultReader.read(context, report), context);

    Map<String, IExecutionResult> byName = new HashMap<>();
    for (IResult result : results) {
      if (result instanceof IExecutionResult) {
        byName.put(((IExecutionResult) result).getTest().getName(), (IExecutionResult) result);
      }
    }
    IExecutionResult tracked = byName.get("testTracked___bug_7"); //$NON-NLS-1$
    assertNotNull(tracked, byName.keySet().toString());
    assertEquals("7,42", tracked.getAttribute("assoc.bug")); //$NON-NLS-1$ //$NON-NLS-2$
    assertNull(byName.get("testAdd").getAttribute("assoc.bug")); //$NON-NLS-1$ //$NON-NLS-2$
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
