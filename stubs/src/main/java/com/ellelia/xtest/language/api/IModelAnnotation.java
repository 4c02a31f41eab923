/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * An annotation on a member or parameter.
 */
public interface IModelAnnotation extends IModelElement {

  IModelAnnotation[] EMPTY = new IModelAnnotation[0];

  @Override
  IModelElement getParent();

  IModelGeneralType getType();
}
