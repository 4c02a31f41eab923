/*
 * Models an initializer block of a type as a method that belongs to that type. Project, binary
 * status and package are taken from the declaring type, which is held as a model identifier. Type
 * parameters, annotations and parameter annotations are always reported as empty. Identity is the
 * declaring type's identifier joined to the name, and equals, hashCode and the unique key are all
 * built from it.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelPackage;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.IModelUnit;
import com.ellelia.xtest.language.api.UModelMethod;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

/**
 *  Implementation of <code>IModelMethod</code> for JAVA language.
 * 
 */
public abstract class JavaModelInitializer extends JavaModelMember implements IModelMethod {

  /**
   * Create instance of <code>JavaModelInitializer</code> class.
   * @param type reference to new initializer parent
   */
  protected JavaModelInitializer( IModelType type ) {
    // The declaring type's project and name are passed up as this member's project and name.
    super( type.getProject(), type.getName() );
    _typeId = ModelIdFactory.getModelIdentifier( type );
  }

  public String toDisplay() {
    return toString();
  }

  @Override
  public final IModelType getDeclaringType() {
    return _typeId.getModel();
  }

  public boolean isBinary() {
    // Binary status follows the declaring type, which is resolved from its identifier on each
    // call.
    return _typeId.getModel().isBinary();
  }

  public boolean exists() {
    return true;
  }

  @Override
  public boolean equals( Object obj ) {
    if( this == obj )
      return true;
    if( obj == null )
      return false;
    if( getClass() != obj.getClass() )
      return false;
    final JavaModelInitializer other = (JavaModelInitializer)obj;
    // Two initializers are equal only if they have the same concrete class and the same identifier
    // string from calculateIdentifier.
    return getIdentifier().equals( other.getIdentifier() );
  }

  @Override
  public int hashCode() {
    return getIdentifier().hashCode();
  }

  public IModelTypeParameter getTypeParameter( String name ) {
    return null;
  }

  public IModelTypeParameter[] getTypeParameters() {
    return IModelTypeParameter.EMPTY;
  }

  public IModelUnit getParentUnit() {
    throw new UnsupportedOperationException();
  }

  public String getSignature() {
    return UModelMethod.getFullMethodName( this, true );
  }

  public IModelPackage getPackage() {
    return getDeclaringType().getPackage();
  }

  @Override
  protected String calculateIdentifier() {
    // With declaring-type identifier T and name N, the identifier is "T.N".
    return getDeclaringType().getIdentifier() + "." + getName();
  }

  @Override
  protected String calculateUniqueKey() {
    // The declaring type's id is appended to the inherited key text and the result is hashed
    // again, so initializers of different types get different keys.
    StringBuilder sb = new StringBuilder( super.calculateUniqueKey() );
    sb.append(_typeId.getId());
    return LangKeyGenUtil.hashLanguageElement(sb.toString());
  }

  public IModelAnnotation[] getAnnotations() {
    return IModelAnnotation.EMPTY;
  }

  public IModelAnnotation[] getParameterAnnotations( int index ) {
    return IModelAnnotation.EMPTY;
  }

  private static final long             serialVersionUID = -5362427925109084280L;
  private final IModelId<IModelType>    _typeId;
  
}
