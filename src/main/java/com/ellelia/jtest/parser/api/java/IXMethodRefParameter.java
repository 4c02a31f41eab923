package com.ellelia.jtest.parser.api.java;

import com.ellelia.jtest.parser.api.IXASTNode;

/**
 * For "Object... args" the type is Object, isVarargs is true and the optional varargs token is
 * "...". getName is null when only a type is written.
 */
public interface IXMethodRefParameter extends IXASTNode {

  /**
   * Returns the type of this parameter.
   *
   * @return the type, or <code>null</code> if missing
   */
  public IXType getType();

  /**
   * Get the variable isVarargs of this method ref.
   *
   * @return a <code>boolean</code>
   */
  public boolean isVarargs();

  /**
   * Returns the parameter name of this method ref, or <code>null</code> if it has no name.
   *
   * @return the parameter name
   */
  public IXSimpleName getName();

  public IXVarargs getOptionalVarargs();

}
