/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * An entry of a list parameter of a rule: a method named by its type and name, with the places of
 * a call that the entry concerns.
 */
public interface IElementInfo {

  String getTypeName();

  String getName();

  /**
   * The concerned places, as in the model files: "this", "return", or a parameter number from 0;
   * empty for all.
   */
  String[] getAffected();
}
