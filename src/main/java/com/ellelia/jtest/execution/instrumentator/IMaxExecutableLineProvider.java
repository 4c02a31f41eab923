package com.ellelia.jtest.execution.instrumentator;

/**
 * Used by JacocoReader to match classes whose runtime id differs.
 */
public interface IMaxExecutableLineProvider {
  /**
   * Returns the max executable line of a class. Needed for coverage resolution.
   * @param className full classname
   */
  public int getMaxLineForClassName(String className);
}
