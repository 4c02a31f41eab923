/*
 * Finds the Java source file that holds a test class and wraps it as a TestLocation with no source
 * range. It looks first in the project of the given result file and then in every project of its
 * context tree. If no project contains the class, it throws CannotFoundSourceFilesException.
 */
package com.ellelia.jtest.execution.unittests.definitions;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IProject;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.execution.unittests.exceptions.CannotFoundSourceFilesException;
import com.ellelia.jtest.execution.unittests.utils.UnitTestParserUtil;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.Collection;

public class TestLocationUtil {

  public ITestLocation getTestLocation(ITestResult xmlFile, String sClassName)
      throws CannotFoundSourceFilesException {
    IProject project = xmlFile.getProject();
    // The lookup uses the name UnitTestParserUtil derives from sClassName, not sClassName itself,
    // while the exception still reports the name as given.
    String qualifiedMainClassName = UnitTestParserUtil.getQualifedNameMainClass(sClassName);
    IJavaFile javaFile = findFileInProject(project, qualifiedMainClassName);
    if (javaFile == null) {
      final Collection<? extends IProject> projects = xmlFile.getContextTree().getProjects().values();
      // Only reached when the owning project has no match. The first project in the map's
      // iteration order that contains the class wins.
      for (IProject proj : projects) {
        javaFile = findFileInProject(proj, qualifiedMainClassName);
        if (javaFile != null) {
          return new TestLocation(javaFile, null);
        }
      }
      throw new CannotFoundSourceFilesException(sClassName);
    } else {
      return new TestLocation(javaFile, null);
    }
  }

  /**
   * Kept as a protected instance method rather than an inline static call, so a subclass can
   * replace the file lookup.
   */
  protected IJavaFile findFileInProject(IProject proj, String qualifiedMainClassName) {
    return ContextUtil.findContextFileInProject(proj, qualifiedMainClassName);
  }

}
