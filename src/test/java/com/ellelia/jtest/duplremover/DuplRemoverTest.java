package com.ellelia.jtest.duplremover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.duplremover.indexer.IResultIndexer;
import com.ellelia.jtest.duplremover.indexer.ResultIndexer;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.rules.framework.java.JtestCodingStandardsViolation;
import com.ellelia.jtest.util.tests.TestServiceProvider;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Duplicate removal behind the licence check: the processing of one file's group of violations, with the indexer
 * that the run registers.
 */
class DuplRemoverTest {

  private static final File _PROJECT = new File("src/test/resources/reports/project").getAbsoluteFile(); //$NON-NLS-1$

  private final IResultsServiceContext _context = new IResultsServiceContext() {
    private final Properties _prefs = new Properties();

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

  @AfterEach
  void tearDown() {
    new ResultIndexer().reset();
    ServiceUtil.setServicesProvider(null);
  }

  @Test
  void aViolationFoundTwiceIsReportedOnce() {
    TestServiceProvider.install().putService(IResultIndexer.class, new ResultIndexer());
    JavaFile file = javaFile();
    IResult first = violation(file, 17);
    List<IResult> group = new ArrayList<>(List.of(first, violation(file, 17), violation(file, 22)));

    List<IResult> kept = new DuplRemover().process(group, _context);

    assertEquals(2, kept.size(), kept.toString());
    assertSame(first, kept.get(0));
    assertEquals(22, ((JtestCodingStandardsViolation) kept.get(1)).getResultLocation().getSourceRange().getStartLine());
  }

  @Test
  void theEndOfARunForgetsWhatItSaw() {
    TestServiceProvider.install().putService(IResultIndexer.class, new ResultIndexer());
    JavaFile file = javaFile();
    DuplRemover remover = new DuplRemover();
    remover.process(new ArrayList<>(List.of(violation(file, 17))), _context);
    remover.notifyEndReached(_context);

    List<IResult> kept = remover.process(new ArrayList<>(List.of(violation(file, 17))), _context);

    assertEquals(1, kept.size());
  }

  private static JavaFile javaFile() {
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject(tree, "ledger", _PROJECT, path -> "UTF-8", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
    File sourceRoot = new File(_PROJECT, "src/main/java"); //$NON-NLS-1$
    List<String> none = Collections.emptyList();
    IJtestCompilation compilation = new CompilationWrapper("c", "UTF-8", "17", List.of(sourceRoot.getPath()), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      none, none, none, none, none, none, none, none);
    return new JavaFile(tree, project, project, new File(sourceRoot, "com/example/Ledger.java"), compilation); //$NON-NLS-1$
  }

  private static JtestCodingStandardsViolation violation(JavaFile file, int iLine) {
    return new JtestCodingStandardsViolation("Avoid empty blocks", new ResultLocation(file, iLine, 0, iLine, 0), "java", //$NON-NLS-1$ //$NON-NLS-2$
        Collections.emptyMap(), "PB.AECB", "java", "com.ellelia.jtest.standards"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
