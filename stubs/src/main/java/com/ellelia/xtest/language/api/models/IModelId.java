/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * A reference to a model element by which model objects refer to each other.
 */
public interface IModelId<T> {

  T getModel();

  /**
   * The identifier of the referenced element (null for a null reference).
   */
  String getId();
}
