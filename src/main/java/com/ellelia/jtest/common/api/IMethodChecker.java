package com.ellelia.jtest.common.api;

import java.util.Set;

/**
 * Answers questions about the methods of a test class, from its source or its class file.
 */
public interface IMethodChecker
{
  /**
   * @return true when the class declares a method of that exact name
   */
  boolean isMethodExistsInTestCaseClass(String className, String methodName);

  /**
   * @return true when the method carries at least one of the given annotations (fully qualified
   *         names)
   */
  boolean isAnnotationPresentForMethod(String className, String methodName, String... methodAnnotations);

  /**
   * @return the fully qualified names of the method's annotations, empty when the method is not
   *         found
   */
  Set<String> getAnnotationsForMethod(String className, String methodName);

  /**
   * @return the name of the project that holds the checked class
   */
  String getProjectName();
}
