/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A model element with an identifier of its own (a project, type, member, type parameter or
 * annotation).
 */
public interface IModelElement extends IModelAtom {

  String getIdentifier();

  /**
   * The element that encloses this one; null by default.
   */
  default IModelElement getParent() {
    return null;
  }
}
