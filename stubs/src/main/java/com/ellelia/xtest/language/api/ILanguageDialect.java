/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * What the analysis needs to know of a source language: its primitives and type equivalence.
 */
public interface ILanguageDialect {

  String getId();

  IModelGeneralType findPrimitive( String sName );

  IModelGeneralType getPrimitiveBoolean();

  IModelGeneralType getStringType();

  IModelGeneralType[] getPrimitives();

  String getThisReferenceName();

  int getSizeOfByte();

  boolean areTypesEquivalent( IModelGeneralType self, IModelGeneralType other );
}
