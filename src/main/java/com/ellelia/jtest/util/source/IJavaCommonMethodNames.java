package com.ellelia.jtest.util.source;

/**
 * A set of Java method names that are commonly used in various plugins.
 */
public interface IJavaCommonMethodNames{

  /** Method name used in comparisons. */
  static final String EQUALS = "equals";  //$NON-NLS-1$

  /**
   * Method name used to generate object's hash value.
   */
  static final String HASHCODE = "hashCode";  //$NON-NLS-1$

}
