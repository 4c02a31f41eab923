/*
 * Record items carry the type-level queries plus an inheritance depth.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

public interface IRecordItem extends IAbstractTypeItem, IInheritanceDepth {

  @Override
  public abstract int getInheritanceDepth();
}
