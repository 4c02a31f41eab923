package com.ellelia.jtest.standards.metrics.analyzer;

/**
 * Type interface available for customization.
 */
public interface ITypeItem extends IAbstractTypeItem, IInheritanceDepth {

  /**
   * @return true if type is anonymous class, else returns false.
   */
  public boolean isAnonymous();

  /**
   * Classes and interfaces share this item type, so this flag is how they are told apart.
   */
  public boolean isInterface();
}
