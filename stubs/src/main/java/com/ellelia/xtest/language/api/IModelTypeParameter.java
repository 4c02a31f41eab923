/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A type parameter of a type or method.
 */
public interface IModelTypeParameter extends IModelElement {

  IModelTypeParameter[] EMPTY = new IModelTypeParameter[0];

  @Override
  IModelElement getParent();
}
