package com.ellelia.jtest.standards.metrics.analyzer;

/**
 * Interface representing language items with inheritance depth.
 */
public interface IInheritanceDepth {

  /**
   * Shared by ITypeItem and IRecordItem, so the depth can be read without knowing which kind of
   * item it is.
   */
  public int getInheritanceDepth();
}
