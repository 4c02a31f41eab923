package com.ellelia.jtest.language.model;

import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;

/**
 * Builds static model initializer.
 */
public class JavaStaticSourceModelInitializer extends JavaModelInitializer {

  /**
   * Serial Version UID.
   */
  private static final long serialVersionUID = -5271343056215027759L;

  /**
   * Constructor.
   * @param declaringType declaring type
   */
  public JavaStaticSourceModelInitializer(IModelType declaringType) {
    super(declaringType);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    // "<clinit>" is the name the JVM uses for a class's static initializer.
    return "<clinit>";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IModelProject getProject() {
    return getDeclaringType().getProject();
  }

  /**
   * Returns no exception types.
   */
  public IModelGeneralType[] getExceptionGeneralTypes() {
    return IModelGeneralType.EMPTY;
  }

  /**
   * Returns no parameter type names.
   */
  public String[] getParameterGeneralTypeNames() {
    return UString.NO_LINES;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IModelGeneralType[] getParameterGeneralTypes() {
    return IModelGeneralType.EMPTY;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IModelGeneralType getReturnGeneralType() {
    return null;
  }

  /**
   * Returns no parameter names.
   */
  public String[] getParameterNames() {
    return UString.NO_LINES;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isBinary() {
    // Always reported as source, whatever the declaring type reports.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getModifiers() {
    // Callers must not ask for modifiers. getFlags below returns a fixed value instead of deriving
    // one from them.
    throw new UnsupportedOperationException();
  }

  /**
   * Static initializer is never a constructor.
   */
  public boolean isConstructor() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getFlags() {
    // A constant, the same for every static initializer and independent of the declaring type.
    return 2199023255578L;
  }

}
