/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A field of a type.
 */
public interface IModelField extends IModelMember {

  IModelField[] EMPTY = new IModelField[0];

  IModelGeneralType getGeneralType();
}
