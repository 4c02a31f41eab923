/*
 * Models a Java array type as a wrapper around the id of its component type, so a T[][] is an
 * array whose component is the array T[], whose component is T. The element type, project and name
 * are found by walking or delegating along that component chain. Equality, hash code and unique
 * key depend only on the component. Adding a dimension does not change this object:
 * JavaModelFactory wraps it in a new one.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

/**
 * Representation of an array {@link IModelGeneralType}.
 */
public final class JavaModelArrayGeneralType implements IModelGeneralType {

  private static final long serialVersionUID = -4486090689756504108L;

  /*
   * NOTE: array dimension count isn't used, component type is. So, an array with two dimensions
   * uses another array for its component type. When component type is not an array it's one of the
   * base types.
   */
  private final IModelId<IModelGeneralType> _componentTypeId;

  /**
   * Built by the first getUniqueKey call and reused afterwards.
   */
  private String _sHashKey = null;

  /**
   * Constructs a new array type of the given component type.
   *
   * @param componentType component type
   */
  JavaModelArrayGeneralType(IModelGeneralType componentType) {
    // Only the component's id is kept; getComponentType resolves it on each call.
    _componentTypeId = ModelIdFactory.getModelIdentifier(componentType);
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#isPrimitive()
   */
  @Override
  public boolean isPrimitive() {
    return false;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#isArray()
   */
  @Override
  public boolean isArray() {
    return true;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#isSimple()
   */
  @Override
  public boolean isSimple() {
    return false;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#isTypeParameter()
   */
  @Override
  public boolean isTypeParameter() {
    return false;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#isWildcard()
   */
  @Override
  public boolean isWildcard() {
    return false;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#isVoid()
   */
  public boolean isVoid() {
    return false;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getSimpleType()
   */
  @Override
  public IModelType getSimpleType() {
    // Arrays never expose a simple type; the base type is reached through getElementType.
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getTypeParameter()
   */
  public IModelTypeParameter getTypeParameter() {
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getTypeArguments()
   */
  @Override
  public IModelGeneralType[] getTypeArguments() {
    // Returns null rather than an empty array.
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getElementType()
   */
  public IModelGeneralType getElementType() {
    IModelGeneralType elementType = _componentTypeId.getModel();

    // Unwraps one array level per pass, so for T[][] it moves from T[] to T and stops there; a
    // null component ends the walk with null.
    while (elementType != null && elementType.isArray()) {
      elementType = elementType.getComponentType();
    }

    return elementType;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getComponentType()
   */
  @Override
  public IModelGeneralType getComponentType() {
    return _componentTypeId.getModel();
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getArrayType(int[])
   */
  @Override
  public IModelGeneralType getArrayType(int[] aDimensions) {
    // Wraps this array once more, so calling it on T[] gives T[][]; the dimensions argument does
    // not change the depth.
    return JavaModelFactory.getJavaModelArrayGeneralType(this);
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getPointerType()
   */
  public IModelGeneralType getPointerType() {
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getByRefType()
   */
  public IModelGeneralType getByRefType() {
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getDimensions()
   */
  public int[] getDimensions() {
    // Each level reports one dimension; the depth of a multidimensional array shows only through
    // its nested component types.
    return IModelGeneralType.UNBOUNDED_ONE_DIMENSIONAL_ARRAY;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getLanguageDialect()
   */
  public ILanguageDialect getLanguageDialect() {
    return JavaLanguage.get();
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getProject()
   */
  @Override
  public IModelProject getProject() {
    // Taken from the innermost element type, so an array belongs to the project of its base type.
    return this.getElementType().getProject();
  }

  @Override
  public String getName() {
    // Builds the name recursively: for T[][], the component supplies "T[]" and this level appends
    // another "[]".
    return this.getComponentType().getName() + "[]";
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#isByRef()
   */
  public boolean isByRef() {
    return false;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#isPointer()
   */
  public boolean isPointer() {
    return false;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#isReference()
   */
  public boolean isReference() {
    return true;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getSize()
   */
  public int getSize() {
    return -1;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getConstType()
   */
  public IModelGeneralType getConstType() {
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getNonConstType()
   */
  public IModelGeneralType getNonConstType() {
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getVolatileType()
   */
  public IModelGeneralType getVolatileType() {
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getNonVolatileType()
   */
  public IModelGeneralType getNonVolatileType() {
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getAtomicType()
   */
  public IModelGeneralType getAtomicType() {
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getNonAtomicType()
   */
  public IModelGeneralType getNonAtomicType() {
    return null;
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getTypedef(java.lang.String)
   */
  public IModelGeneralType getTypedef(String sName) {
    throw new UnsupportedOperationException();
  }

  /**
   * @see com.ellelia.xtest.language.api.IModelGeneralType#getTypedefBaseType()
   */
  public IModelGeneralType getTypedefBaseType() {
    return null;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof JavaModelArrayGeneralType)) {
      return false;
    } else {
      JavaModelArrayGeneralType other = (JavaModelArrayGeneralType)obj;
      // Two arrays are equal exactly when their component types are equal, and this check recurses
      // down nested arrays.
      return getComponentType().equals(other.getComponentType());
    }
  }

  @Override
  public int hashCode() {
    // Offsets the component's hash so the array's hash differs from its component's: a component
    // hash of 5 gives 5 * 31 + 1 = 156.
    return getComponentType().hashCode() * 31 + 1;
  }

  public boolean isIntersectionType() {
    return false;
  }

  public final String getUniqueKey() {
    if (_sHashKey == null) {
      StringBuilder sb = new StringBuilder();

      sb.append("AGT#");
      // The key text is "AGT#" followed by the component id, so it depends only on the component.
      sb.append(_componentTypeId.getId());

      _sHashKey = LangKeyGenUtil.hashLanguageElement(sb.toString());
    }

    return _sHashKey;
  }

  public void processElement(ILanguageElementProcessor languageElementProcessor) {
    throw new UnsupportedOperationException();
  }
}
