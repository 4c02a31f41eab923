/*
 * Finds the file holding a test class named in a unit test report. It tries a source lookup first
 * and falls back to a binary lookup through ContextUtil. Each lookup checks the result's own
 * project, then every project in the result's context tree. If neither lookup finds a file,
 * CannotFoundSourceFilesException is thrown. A found file is wrapped in a TestLocation whose
 * second argument is null.
 */
package com.ellelia.jtest.execution.unittests.xmls.definitions;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.MethodNotAvaialableYetException;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.Collection;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Utility class for resolving test locations.
 */
public class TestLocationUtil implements IJtestLogger {

  /**
   * Gets Test location for specific class name.
   *
   * @param result          XML file with unit test
   * @param sQualifiedName  full-qualified name
   * @return test location
   * @throws CannotFoundSourceFilesException thrown when location cannot be found
   */
  public ITestLocation getTestLocation(ITestResult result, String sQualifiedName) throws CannotFoundSourceFilesException {
    // Bound to this instance, so a subclass that overrides findFileInProject changes the source
    // lookup.
    ITestLocation testLocation = getTestLocation(result, sQualifiedName, TestLocationUtil.this::findFileInProject);
    if (testLocation == null) {
      testLocation = getTestLocation(result, sQualifiedName, ContextUtil::findBinaryFileInProject);
    }
    if (testLocation != null) {
      return testLocation;
    }
    throw new CannotFoundSourceFilesException(sQualifiedName);
  }

  protected ITestLocation getTestLocation(ITestResult result,
                                          String sQualifiedName,
                                          BiFunction<IJtestProject, String, Optional<? extends IFile>> findFileInProjectFunction) throws CannotFoundSourceFilesException {
    IJtestProject resultProject = result.getProject();
    // Both lookups search for the name as reduced by getQualifedNameMainClass, not the raw report
    // name.
    String sSimpleQualifiedName = UnitTestParserUtil.getQualifedNameMainClass(sQualifiedName);
    Optional<? extends IFile> contextFile = findFileInProjectFunction.apply(resultProject, sSimpleQualifiedName);
    if (contextFile.isEmpty()) {
      try {
        // The result's own project is searched again here as one of all projects. The first
        // project with a match wins.
        Collection<IJtestProject> allProjects = result.getContextTree().getProjects().values();
        for (IJtestProject project : allProjects) {
          contextFile = findFileInProjectFunction.apply(project, sSimpleQualifiedName);
          if (contextFile.isPresent()) {
            return new TestLocation(contextFile.get(), null);
          }
        }
      } catch (MethodNotAvaialableYetException e) {
        // If the context tree cannot list projects, null is returned. The public overload then
        // moves on to the binary lookup or throws.
        debug(result.getContextTree() + ".getProjects() not available, method NYI");
        return null;
      }
    } else {
      return new TestLocation(contextFile.get(), null);
    }
    // No project held the file.
    return null;
  }

  /**
   * Wraps a possibly null context file so the lookup matches the Optional-returning binary finder.
   */
  protected Optional<IJavaFile> findFileInProject(IJtestProject project, String sSimpleQualifiedName) {
    return Optional.ofNullable(ContextUtil.findContextFileInProject(project, sSimpleQualifiedName));
  }
}
