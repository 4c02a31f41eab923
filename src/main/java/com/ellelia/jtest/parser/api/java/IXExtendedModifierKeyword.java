package com.ellelia.jtest.parser.api.java;

import java.util.List;

/**
 * Groups extended modifiers, so the list it returns can mix plain modifiers and annotations.
 */
public interface IXExtendedModifierKeyword extends IXKeyword {

  /**
   * Raw List, so the compiler does not check element types and a wrong cast fails only at runtime.
   */
  public List getAnnotations();

  /**
   * Return the first ExtendedModifier.
   *
   * @return IXExtendedModifier node
   */
  public IXExtendedModifier getFirstExtendedModifier();


  /**
   * Counterpart of getFirstExtendedModifier for the last extended modifier.
   */
  public IXExtendedModifier getLastExtendedModifier();

  /**
   * Return List of ExtendedModifier.
   *
   * @return the list of IXExtendedModifier nodes.
   */
  public List<IXExtendedModifier> getModifiers();

  /**
   * Get modifier type. It might be annotation or modifier.<br>
   *
   * @return modifier type
   */
  public int getModifierType();

}
