/*
 * Models one method or constructor read from a class file through a JDT IMethodInfo. The
 * constructor copies the flags, the constructor bit, the descriptor, the name and the declared
 * exception names into strings. It keeps the declaring type and the project only as model ids,
 * which are resolved again on each use. Parameter, return and exception types are not stored; they
 * are rebuilt from the descriptor or the exception names through the factory and the project
 * whenever they are asked for.
 */
package com.ellelia.jtest.language.binding;

import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelPackage;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.IModelUnit;
import com.ellelia.xtest.language.api.UModelMethod;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.io.Serializable;

import org.eclipse.jdt.core.util.IExceptionAttribute;
import org.eclipse.jdt.core.util.IMethodInfo;

public class JavaModelBinaryMethod extends JavaModelBinaryParameterizableMember
    implements
      IModelMethod,
      Serializable {

  private static final long serialVersionUID = 1235695887074144111L;

  private final long _flags;
  private final boolean _bIsConstructor;
  private final String _sDescriptor;
  private final String _sName;
  private final IModelId<IModelType> _declaringTypeId;
  private final String[] _asExceptionNames;

  public JavaModelBinaryMethod( IMethodInfo methodInfo,
      IModelType declaringType,
      IModelProject project ) {
    super( project );

    // Held as an id rather than the model; getName, getIdentifier and calculateUniqueKey each
    // resolve it again through getModel().
    _declaringTypeId = ModelIdFactory.<IModelType> getModelIdentifier( declaringType );
    _flags = methodInfo.getAccessFlags();
    _bIsConstructor = methodInfo.isConstructor();
    _sDescriptor = new String( methodInfo.getDescriptor() );
    _sName = new String( methodInfo.getName() );

    IExceptionAttribute exceptionAttribute = methodInfo.getExceptionAttribute();

    // A method with no exception attribute gets an empty array, so later loops see zero names
    // instead of null.
    if( exceptionAttribute == null ) {
      _asExceptionNames = new String[0];
    }
    else {
      final char[][] acExceptionNames = exceptionAttribute.getExceptionNames();
      _asExceptionNames = new String[acExceptionNames.length];

      for( int i = 0; i < acExceptionNames.length; i++ ) {
        _asExceptionNames[i] = new String( acExceptionNames[i] );
      }
    }
  }

  @Override
  public IModelType getDeclaringType() {
    return _declaringTypeId.getModel();
  }

  @Override
  public IModelGeneralType[] getExceptionGeneralTypes() {
    // Builds a new array on each call, with one project lookup per name in declaration order; when
    // there are no names, the shared EMPTY array is returned.
    if( _asExceptionNames.length == 0 ) {
      return IModelGeneralType.EMPTY;
    }
    IModelGeneralType[] result = new IModelGeneralType[_asExceptionNames.length];
    for( int i = 0; i < _asExceptionNames.length; i++ ) {
      result[i] = getProject().findGeneralType( _asExceptionNames[i] );
    }
    return result;
  }

  @Override
  public boolean exists() {
    return true;
  }

  @Override
  public long getFlags() {
    return _flags;
  }

  @Override
  public String getIdentifier() {
    // Joins the declaring type's identifier, a dot, the name and the dotted descriptor. For
    // example, type a.B with method foo and descriptor (I)V gives a.B.foo(I)V.
    return getDeclaringType().getIdentifier() + '.' + getName() + getSignature();
  }

  @Override
  public String getName() {
    // Constructors report the declaring type's name instead of the raw name stored in the class
    // file.
    if( _bIsConstructor ) {
      return _declaringTypeId.getModel().getName();
    }

    return _sName;
  }

  @Override
  public IModelPackage getPackage() {
    return null;
  }

  @Override
  public IModelUnit getParentUnit() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String[] getParameterGeneralTypeNames() {
    return UModelMethod.toParameterGeneralTypeNames( getParameterGeneralTypes() );
  }

  @Override
  public IModelGeneralType[] getParameterGeneralTypes() {
    // Parsed from the stored descriptor through the factory on every call; nothing is cached here.
    return JavaModelFactory.INSTANCE.getGeneralTypesForMethodSignature( _sDescriptor, getProject() );
  }

  @Override
  public String[] getParameterNames() {
    throw new UnsupportedOperationException();
  }

  @Override
  public IModelGeneralType getReturnGeneralType() {
    return JavaModelFactory.INSTANCE.getReturnTypeForMethodSignature( _sDescriptor, getProject() );
  }

  @Override
  public String getSignature() {
    // Only slashes change: (Ljava/lang/String;)V becomes (Ljava.lang.String;)V.
    return _sDescriptor.replace( '/', '.' );
  }

  @Override
  protected String calculateUniqueKey() {
    // Starts from the base key (class name and project id) and appends every field copied in the
    // constructor plus the declaring type's identifier, then hashes the whole string again.
    // Exception names are appended in declaration order, so the same names in another order form a
    // different input string.
    StringBuilder sb = new StringBuilder( super.calculateUniqueKey() );
    sb.append( LangKeyGenUtil.longToKey( _flags ) );
    sb.append( LangKeyGenUtil.booleanToKey( _bIsConstructor ) );
    sb.append( _sDescriptor );
    sb.append( _sName );
    sb.append( _declaringTypeId.getModel().getIdentifier() );
    for( String exceptionName : _asExceptionNames ) {
      sb.append( exceptionName );
    }
    return LangKeyGenUtil.hashLanguageElement( sb.toString() );
  }

  @Override
  public boolean isConstructor() {
    return _bIsConstructor;
  }

  @Override
  public String toDisplay() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString() {
    return UFormat.format( "{0}'{'name={1}, signature={2}'}'",
                           getClass().getSimpleName(),
                           getName(),
                           _sDescriptor );
  }

  @Override
  public IModelAnnotation[] getAnnotations() {
    return IModelAnnotation.EMPTY;
  }

  @Override
  public IModelAnnotation[] getParameterAnnotations( int index ) {
    return IModelAnnotation.EMPTY;
  }
}
