/*
 * Checks that AuthorshipDecorator copies authors into each violation's auth attribute. Each test
 * installs the @author computer as a service and fills the AuthorInfoRepository singleton with
 * author ranges for one file. It then runs the decorator over violations and reads back their
 * attributes. The repository and the services provider are shared state, so tearDown resets both.
 * One test builds its ranges by parsing a real file through AuthorInfoFactory instead of writing
 * them by hand.
 */
package com.ellelia.jtest.scope.authorship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.service.ParserServiceFactory;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.rules.framework.java.JtestCodingStandardsViolation;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.scope.api.authorship.IAuthorshipComputer;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Authorship from <code>@author</code> behind the licence check: with the author ranges that the parsed-unit
 * processor records, the decorator stores the author of each violation's lines as <code>auth</code>.
 */
class AuthorshipDecoratorTest {

  private static final File _PROJECT = new File("src/test/resources/reports/project").getAbsoluteFile(); //$NON-NLS-1$

  /**
   * resultsContext hands these preferences to the decorator, so a test can set scope switches
   * before calling process.
   */
  private final Properties _prefs = new Properties();

  @AfterEach
  void tearDown() {
    // Empties the repository and removes the provider, so no ranges or services leak into the next
    // test.
    AuthorInfoRepository.getInstance().store(Collections.emptyMap());
    ServiceUtil.setServicesProvider(null);
  }

  @Test
  void violationsGetTheAuthorOfTheirMethodOrElseOfTheirClass() {
    TestServiceProvider.install().putService(IAuthorshipComputer.Factory.class, new AtAuthorAuthorshipComputer.AuthorshipFactory());
    JavaFile file = javaFile();
    // as the parsed-unit processor records Ledger.java: the class Javadoc's author, and the author of add()
    AuthorInfoRepository.getInstance().store(Collections.singletonMap(file, new AuthorInfo(List.of(
        new AuthorRange(true, "Jane Roe", 3, 24), new AuthorRange(false, "John Doe", 12, 19))))); //$NON-NLS-1$ //$NON-NLS-2$
    JtestCodingStandardsViolation inAdd = violation(file, 17);
    JtestCodingStandardsViolation inSize = violation(file, 22);
    JtestCodingStandardsViolation authored = violation(file, 10);
    // A violation that already has an author keeps it.
    authored.addAttribute("auth", "someone"); //$NON-NLS-1$ //$NON-NLS-2$

    // A mutable list is passed in; all three results come back.
    List<IResult> results = new AuthorshipDecorator().process(new ArrayList<>(List.of(inAdd, inSize, authored)), resultsContext());

    assertEquals(3, results.size());
    assertEquals("John Doe", inAdd.getAttribute("auth")); //$NON-NLS-1$ //$NON-NLS-2$
    assertEquals("Jane Roe", inSize.getAttribute("auth")); //$NON-NLS-1$ //$NON-NLS-2$
    assertEquals("someone", authored.getAttribute("auth")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Test
  void theJavadocScopeSwitchedOffLeavesViolationsWithoutAuthor() {
    _prefs.setProperty("scope.javadoc", "false"); //$NON-NLS-1$ //$NON-NLS-2$
    TestServiceProvider.install().putService(IAuthorshipComputer.Factory.class, new AtAuthorAuthorshipComputer.AuthorshipFactory());
    JavaFile file = javaFile();
    AuthorInfoRepository.getInstance().store(Collections.singletonMap(file, new AuthorInfo(List.of(new AuthorRange(true, "Jane Roe", 3, 24))))); //$NON-NLS-1$
    JtestCodingStandardsViolation violation = violation(file, 17);

    new AuthorshipDecorator().process(new ArrayList<>(List.of(violation)), resultsContext());

    assertNull(violation.getAttribute("auth")); //$NON-NLS-1$
  }

  @Test
  void anEarlierAuthorTagOfOnlyAnAddressDoesNotHideTheNamedAuthor(@TempDir Path dir) throws Exception {
    TestServiceProvider.install().putService(IAuthorshipComputer.Factory.class, new AtAuthorAuthorshipComputer.AuthorshipFactory());
    File source = dir.resolve("Book.java").toFile(); //$NON-NLS-1$
    Files.write(source.toPath(), String.join("\n", "package p;", "", "/**", " * A book.", " * @author <jroe@example.com>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        " * @author John Doe", " */", "public class Book {", "  int pages;", "}", "").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    JavaFile file = javaFile("p", dir.toFile(), dir.toFile(), source); //$NON-NLS-1$
    Properties parserPrefs = new Properties();
    // With the parser cache disabled, the temp file is parsed from disk.
    parserPrefs.setProperty("jtest.parser.cache.mode", "disabled"); //$NON-NLS-1$ //$NON-NLS-2$
    IParsedUnitWrapper unit = new ParserServiceFactory().getService(() -> parserPrefs).getNodeWrapper(file);
    // as the parsed-unit processor records the file
    AuthorInfoRepository.getInstance().store(Collections.singletonMap(file, AuthorInfoFactory.createAuthorInfo(file, unit)));
    JtestCodingStandardsViolation violation = violation(file, 9);

    new AuthorshipDecorator().process(new ArrayList<>(List.of(violation)), resultsContext());

    assertEquals("John Doe", violation.getAttribute("auth")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  private static JavaFile javaFile() {
    File sourceRoot = new File(_PROJECT, "src/main/java"); //$NON-NLS-1$
    return javaFile("ledger", _PROJECT, sourceRoot, new File(sourceRoot, "com/example/Ledger.java")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  private static JavaFile javaFile(String sProject, File projectDir, File sourceRoot, File source) {
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject(tree, sProject, projectDir, path -> "UTF-8", null, null, null, null); //$NON-NLS-1$
    List<String> none = Collections.emptyList();
    IJtestCompilation compilation = new CompilationWrapper("c", "UTF-8", "17", List.of(sourceRoot.getPath()), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      none, none, List.of(System.getProperty("java.home") + "/lib/jrt-fs.jar"), none, none, none, none, none); //$NON-NLS-1$ //$NON-NLS-2$
    return new JavaFile(tree, project, project, source, compilation);
  }

  private static JtestCodingStandardsViolation violation(JavaFile file, int iLine) {
    // Each violation spans just one line, starts at column 0 and has no attributes, so auth is set
    // only by the decorator or the test.
    return new JtestCodingStandardsViolation("message", new ResultLocation(file, iLine, 0, iLine, 0), "java", //$NON-NLS-1$ //$NON-NLS-2$
        Collections.emptyMap(), "PB.AECB", "java", "com.ellelia.jtest.standards"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * The decorator is given only preferences here; the configuration is null and setup results are
   * ignored.
   */
  private IResultsServiceContext resultsContext() {
    return new IResultsServiceContext() {
      @Override
      public Properties getPreferences() {
        return _prefs;
      }

      @Override
      public ITestConfiguration getTestConfiguration() {
        return null;
      }

      @Override
      public void reportSetupResult(ISetupResult result) {
      }
    };
  }
}
