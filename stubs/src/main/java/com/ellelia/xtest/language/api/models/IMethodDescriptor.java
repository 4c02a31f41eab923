/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * What a model says of a method.
 */
public interface IMethodDescriptor extends IModelDescriptor {

  /**
   * Whether a place of a method call (a parameter, the returned value, the object) is affected.
   */
  enum LValueDescriptor {
    AFFECTED, NOT_AFFECTED
  }
}
