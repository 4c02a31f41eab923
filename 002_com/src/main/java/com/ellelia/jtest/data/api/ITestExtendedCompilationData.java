package com.ellelia.jtest.data.api;

import java.util.List;

/**
 * ITestExtendedCompilationData add some more information to the ICompilationData.
 * These information can be used to find input resources to be instrumented and the related resources of test cases to be run.
 */
public interface ITestExtendedCompilationData extends ICompilationData {
  /**
   * Return a list of absolute paths to top directories containing test source files.
   * @return a list of absolute paths to top directories containing test source files.
   */
  public List<String> getTestSourcepath();

  /**
   * Return a list of absolute paths to top directories containing compiled classes of test source files.
   * @return a list of absolute paths to top directories containing compiled classes of test source files.
   */
  public List<String> getTestBinarypath();
}
