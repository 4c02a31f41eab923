/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A use of a type: primitive, simple (possibly parameterized), array, type variable or wildcard.
 * The C-like members (pointer, const, typedef...) belong to the multi-language API; Java types
 * answer them trivially.
 */
public interface IModelGeneralType extends IModelAtom {

  IModelGeneralType[] EMPTY = new IModelGeneralType[0];

  /**
   * Dimensions of a one-dimensional array of unknown length.
   */
  int[] UNBOUNDED_ONE_DIMENSIONAL_ARRAY = new int[] { -1 };

  IModelGeneralType getArrayType( int[] aDimensions );

  IModelGeneralType getByRefType();

  IModelGeneralType getComponentType();

  IModelGeneralType getConstType();

  int[] getDimensions();

  IModelGeneralType getElementType();

  ILanguageDialect getLanguageDialect();

  String getName();

  IModelGeneralType getNonConstType();

  IModelGeneralType getVolatileType();

  IModelGeneralType getNonVolatileType();

  IModelGeneralType getAtomicType();

  IModelGeneralType getNonAtomicType();

  IModelGeneralType getPointerType();

  IModelProject getProject();

  IModelType getSimpleType();

  int getSize();

  IModelGeneralType[] getTypeArguments();

  IModelGeneralType getTypedef( String sName );

  IModelGeneralType getTypedefBaseType();

  IModelTypeParameter getTypeParameter();

  boolean isArray();

  boolean isByRef();

  boolean isIntersectionType();

  boolean isPointer();

  boolean isPrimitive();

  boolean isReference();

  boolean isSimple();

  boolean isTypeParameter();

  boolean isVoid();

  boolean isWildcard();
}
