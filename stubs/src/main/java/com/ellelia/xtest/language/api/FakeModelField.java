/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.io.Serializable;

/**
 * A field that the source does not declare but the analysis adds to a type (the enclosing
 * instance of an inner class, the captured values of a lambda...). It is synthetic, and final
 * when asked.
 */
public class FakeModelField implements IModelField, Serializable {

  private static final long serialVersionUID = 1L;

  private static final long _FINAL = 0x10L;
  private static final long _SYNTHETIC = 0x1000000L;

  private final IModelType _declaringType;
  private final IModelGeneralType _type;
  private final String _sName;
  private final long _flags;

  public FakeModelField( IModelType declaringType, IModelGeneralType type, String sName, boolean bFinal ) {
    _declaringType = declaringType;
    _type = type;
    _sName = sName;
    _flags = _SYNTHETIC | (bFinal ? _FINAL : 0L);
  }

  @Override
  public String getName() {
    return _sName;
  }

  @Override
  public String getIdentifier() {
    return _declaringType.getIdentifier() + '.' + _sName;
  }

  @Override
  public IModelProject getProject() {
    return _declaringType.getProject();
  }

  @Override
  public ILanguageDialect getLanguageDialect() {
    return _declaringType.getLanguageDialect();
  }

  @Override
  public String getUniqueKey() {
    return LangKeyGenUtil.hashLanguageElement( getClass().getName() + getIdentifier() );
  }

  @Override
  public void processElement( ILanguageElementProcessor languageElementProcessor ) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getFlags() {
    return _flags;
  }

  @Override
  public IModelType getDeclaringType() {
    return _declaringType;
  }

  @Override
  public boolean isBinary() {
    return false;
  }

  @Override
  public IModelAnnotation[] getAnnotations() {
    return IModelAnnotation.EMPTY;
  }

  @Override
  public IModelGeneralType getGeneralType() {
    return _type;
  }

  @Override
  public boolean equals( Object obj ) {
    return obj instanceof FakeModelField && getIdentifier().equals( ((FakeModelField)obj).getIdentifier() );
  }

  @Override
  public int hashCode() {
    return getIdentifier().hashCode();
  }

  @Override
  public String toString() {
    return getIdentifier();
  }
}
