/*
 * Builds three rule violations on sample sources under src/test/resources/reports/project, runs
 * the scope decorator over them as one group, and checks their "ctx" values, written as
 * startLine:startColumn:endLine:endColumn. A violation whose file does not exist stays in the
 * result but gets no attribute.
 */
package com.ellelia.jtest.components.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.rules.framework.java.JtestCodingStandardsViolation;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.results.api.ISetupResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The scope decoration behind the licence check: each Java rule violation gets its enclosing method (or, outside
 * methods, its class) as the <code>ctx</code> attribute.
 */
class ViolationsScopeDecoratorTest {

  @Test
  void eachViolationGetsTheRangeOfItsMethodOrClassAsCtx() {
    JtestCodingStandardsViolation inMethod = violation(17, "Ledger.java");
    JtestCodingStandardsViolation onField = violation(10, "Ledger.java");
    JtestCodingStandardsViolation missingFile = violation(3, "Missing.java"); //$NON-NLS-1$
    List<IResult> group = new ArrayList<>(List.of(inMethod, onField, missingFile));

    List<IResult> decorated = new ViolationsScopeDecorator().process(group, context());

    // Every violation comes back, the one without a file included; the attributes are read from
    // the original objects, so the decorator must set them on those objects.
    assertEquals(3, decorated.size());
    // add(): its Javadoc (line 12) to the closing brace on line 19, which is the third character there
    assertEquals("12:0:19:3", inMethod.getAttribute("ctx")); //$NON-NLS-1$ //$NON-NLS-2$
    assertEquals("3:0:24:1", onField.getAttribute("ctx")); //$NON-NLS-1$ //$NON-NLS-2$
    assertNull(missingFile.getAttribute("ctx")); //$NON-NLS-1$
  }

  private static JtestCodingStandardsViolation violation(int iLine, String sFile) {
    // The location spans one line, from column 0 to column 0, so only the line number selects the
    // scope.
    return new JtestCodingStandardsViolation("message", new ResultLocation(javaFile(sFile), iLine, 0, iLine, 0), "java", //$NON-NLS-1$ //$NON-NLS-2$
        Collections.emptyMap(), "PB.AECB", "java", "com.ellelia.jtest.standards"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Only empty preferences are supplied, the test configuration is null, and setup results are
   * dropped.
   */
  private static IResultsServiceContext context() {
    Properties prefs = new Properties();
    return new IResultsServiceContext() {
      @Override
      public Properties getPreferences() {
        return prefs;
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

  private static JavaFile javaFile(String sName) {
    File project = new File("src/test/resources/reports/project").getAbsoluteFile(); //$NON-NLS-1$
    ContextTree tree = new ContextTree();
    // The encoding function answers "UTF-8" for every path; the remaining project arguments are
    // left null.
    ContextProject contextProject = new ContextProject(tree, "ledger", project, path -> "UTF-8", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
    File sourceRoot = new File(project, "src/main/java"); //$NON-NLS-1$
    List<String> none = Collections.emptyList();
    // The compilation lists only the sample's source root, against which the file under
    // com/example resolves.
    IJtestCompilation compilation = new CompilationWrapper("c", "UTF-8", "17", List.of(sourceRoot.getPath()), none, none, none, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      none, none, none, none, none, none, none, none);
    return new JavaFile(tree, contextProject, contextProject, new File(sourceRoot, "com/example/" + sName), compilation); //$NON-NLS-1$
  }
}
