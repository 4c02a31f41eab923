/*
 * Models a Java method or constructor, or an array creation reference treated as a method. Each
 * constructor copies a binding, a node or another method into plain values and model ids for the
 * declaring, return, parameter, exception and annotation types. The getters turn those ids back
 * into models on each call. Flags are derived once from the stored modifiers plus method-specific
 * rules, and the unique key hashes every stored value in a fixed order.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelAtom;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelLambdaMethod;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelPackage;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelReferenceMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.IModelUnit;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.UModelMethod;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.IModelDescriptor;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.util.LanguageModelUtils;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;
import com.ellelia.xtest.language.api.util.UJavaModelMethod;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jdt.core.BindingKey;

/**
 * The representation of a method of a Java program.
 */
public class JavaModelMethod extends JavaModelParameterizableMember implements IModelMethod {

  private static final long serialVersionUID = 7869184203719763486L;

  /**
   * Shared by all instances. getFlags asks it whether this method matches the entry point model.
   */
  private static final AbstractMethodMatcher<IModelDescriptor> _ENTRY_POINT_MATCHER =
      UModels.getModeler( ModelAspectId.ENTRY_POINT_MODEL );

  /* Member flags are cached after they are first calculated */
  private long _flags = -1;

  /**
   * Modifiers are 0 for array creation references. They feed both the inherited flag mapping and
   * calculateUniqueKey.
   */
  private final int _modifiers;
  private final boolean _bIsVarArgs;
  private final boolean _bIsConstructor;
  /**
   * For binding-based methods this holds the JDT BindingKey signature. For array creation
   * references it holds the same text as the name.
   */
  private final String _signature;

  private final IModelId< IModelGeneralType > _returnTypeId;
  /*
   * Parameter and exception types default to empty arrays rather than null.
   */
  private IModelId< IModelGeneralType >[] _aParameterTypesIds = ModelIdFactory.getArrayOfModelIdentifiers( IModelGeneralType.EMPTY );
  private IModelId< IModelGeneralType >[] _aExceptionTypesIds = ModelIdFactory.getArrayOfModelIdentifiers( IModelGeneralType.EMPTY );

  private final IModelId< IModelType > _declaringTypeId;

  /**
   * Assigned in both the try and the catch of the binding constructor, which Java does not allow
   * for a final field.
   */
  private IModelId< IModelAnnotation >[] _annotations;
  /**
   * Maps a zero-based parameter index to that parameter's annotation ids. An index with no entry
   * reads as no annotations.
   */
  private final Map< Integer, IModelId< IModelAnnotation >[] > _paramsAnnotations;

  private IModelPackage modelPackageCache = null;

  /**
   * Creates an instance of <code>JavaModelMethod</code>.
   */
  public JavaModelMethod( IXMethodBinding methodBinding, IModelProject project,
                          LinkedHashMap< String, IXTypeBinding > bindingsToResolve ) {
    // Finds the declaring type in the factory by the declaring class's simple type key, so callers
    // only supply the binding.
    this( methodBinding, project,
          JavaModelFactory.INSTANCE.getType(
              JavaModelFactory.getSimpleTypeKey( methodBinding.getDeclaringClass(), bindingsToResolve ) ),
          bindingsToResolve );
  }

  /**
   * Builds a method for an array creation reference. It has no type parameters, thrown types or
   * annotations, modifiers 0, and is neither a constructor nor varargs. Its flags therefore come
   * only from the declaring type's finality, the entry point matcher and its runtime class.
   */
  protected JavaModelMethod( IXCreationReference node, IModelProject project, IModelType declaringType,
                             LinkedHashMap< String, IXTypeBinding > bindingsToResolve ) {
    super( project, UArrayCreationReference.getName( node ), new IXTypeBinding[ 0 ], bindingsToResolve );

    IXTypeBinding[] paramtersTypeBinding = UArrayCreationReference.getParameterTypes( node );

    _bIsVarArgs = false;
    _bIsConstructor = false;
    _declaringTypeId = ModelIdFactory.getModelIdentifier( declaringType );
    _signature = UArrayCreationReference.getName( node );
    _modifiers = 0;

    _aParameterTypesIds =
        ModelIdFactory.getArrayOfModelIdentifiers(
            JavaModelFactory.INSTANCE.getGeneralTypes( paramtersTypeBinding, project, this, bindingsToResolve ) );
    _aExceptionTypesIds = ModelIdFactory.getArrayOfModelIdentifiers( IModelGeneralType.EMPTY );
    _returnTypeId =
        ModelIdFactory.getModelIdentifier(
            JavaModelFactory.INSTANCE.getGeneralType( UArrayCreationReference.getReturnType( node ),
                                                      project, this, bindingsToResolve ) );
    _annotations = ModelIdFactory.getArrayOfModelIdentifiers( IModelAnnotation.EMPTY );
    _paramsAnnotations = new HashMap<>();
    // Only index 0 gets an entry, and it is empty. Other indices fall back to the default in
    // getParameterAnnotations.
    _paramsAnnotations.put( 0, ModelIdFactory.getArrayOfModelIdentifiers( IModelAnnotation.EMPTY ) );

  }

  protected JavaModelMethod( IXMethodBinding methodBinding, IModelProject project, IModelType declaringType,
                             LinkedHashMap< String, IXTypeBinding > bindingsToResolve ) {
    super( project, methodBinding.getName(), methodBinding.getTypeParameters(), bindingsToResolve );

    IXTypeBinding[] paramtersTypeBinding = methodBinding.getParameterTypes();

    _bIsVarArgs = methodBinding.isVarargs();
    _bIsConstructor = methodBinding.isConstructor();
    _declaringTypeId = ModelIdFactory.getModelIdentifier( declaringType );
    // calculateUniqueKey hashes this signature together with the other stored values.
    _signature = new BindingKey( methodBinding.getKey() ).toSignature();
    _modifiers = methodBinding.getModifiers();

    _aParameterTypesIds =
        ModelIdFactory.getArrayOfModelIdentifiers(
            JavaModelFactory.INSTANCE.getGeneralTypes( paramtersTypeBinding, project, this, bindingsToResolve ) );
    _aExceptionTypesIds =
        ModelIdFactory.getArrayOfModelIdentifiers(
            JavaModelFactory.INSTANCE.getGeneralTypes( methodBinding.getExceptionTypes(), project, this, bindingsToResolve ) );
    _returnTypeId =
        ModelIdFactory.getModelIdentifier(
            JavaModelFactory.INSTANCE.getGeneralType( methodBinding.getReturnType(), project, this, bindingsToResolve ) );

    // Any failure while building the method annotations is logged as a warning and replaced by no
    // annotations, so construction still completes.
    try {
      _annotations =
          ModelIdFactory.getArrayOfModelIdentifiers( JavaModelFactory.INSTANCE.getModelAnnotations( methodBinding.getAnnotations(),
                                                                                                   project ) );
    } catch( Exception e ) {
      Logger.INSTANCE.warn( "Bug JT-70992", e );
      _annotations = ModelIdFactory.getArrayOfModelIdentifiers( IModelAnnotation.EMPTY );
    }

    // Adds one entry per parameter index, from 0 to the parameter count minus 1.
    _paramsAnnotations = new HashMap<>();
    for( int i = 0; i < paramtersTypeBinding.length; i++ ) {
      IXAnnotationBinding[] parameterAnnotations = methodBinding.getParameterAnnotations( i );
      IModelAnnotation[] parameterModelAnnotations = JavaModelFactory.INSTANCE.getModelAnnotations( parameterAnnotations, project );
      _paramsAnnotations.put( i, ModelIdFactory.getArrayOfModelIdentifiers( parameterModelAnnotations ) );
    }
  }

  /**
   * Copies an existing method onto another declaring type. Values are read from the source and
   * wrapped again as ids, and only the declaring type changes. The super call passes no bindings
   * to resolve.
   */
  JavaModelMethod( JavaModelMethod javaModelMethod, IModelType declaringType ) {
    super( javaModelMethod.getProject(), javaModelMethod.getName(), javaModelMethod.getTypeParameters() );

    _bIsVarArgs = javaModelMethod._bIsVarArgs;
    _bIsConstructor = javaModelMethod.isConstructor();
    _signature = javaModelMethod.getSignature();
    _declaringTypeId = ModelIdFactory.getModelIdentifier( declaringType );
    _modifiers = javaModelMethod.getModifiers();

    _returnTypeId = ModelIdFactory.getModelIdentifier( javaModelMethod.getReturnGeneralType() );

    _aParameterTypesIds = ModelIdFactory.getArrayOfModelIdentifiers( javaModelMethod.getParameterGeneralTypes() );
    _aExceptionTypesIds = ModelIdFactory.getArrayOfModelIdentifiers( javaModelMethod.getExceptionGeneralTypes() );

    _annotations = ModelIdFactory.getArrayOfModelIdentifiers( javaModelMethod.getAnnotations() );

    // Indices the source lacks yield an id array built from IModelAnnotation.EMPTY rather than a
    // missing key.
    HashMap< Integer, IModelId< IModelAnnotation >[] > paramsAnnotations = new HashMap<>();
    for( int i = 0; i < javaModelMethod.getParameterGeneralTypes().length; i++ ) {
      paramsAnnotations.put( i, ModelIdFactory.getArrayOfModelIdentifiers( javaModelMethod.getParameterAnnotations( i ) ) );
    }
    _paramsAnnotations = paramsAnnotations;
  }

  @Override
  protected int getModifiers() {
    return _modifiers;
  }

  public boolean exists() {
    return true;
  }

  /**
   * Computed once under the instance lock, with -1 marking "not yet computed". Example: a public
   * instance method of a non-final class gets 0x1 from the base mapping; 0x1 & 0x1a is 0, so
   * 0x400000 is added, giving 0x400001 before the later steps.
   */
  @Override
  public synchronized long getFlags() {
    if( _flags == -1 ) {
      _flags = super.getFlags();
      // not private, static or final, and the declaring type is not final
      if( !isConstructor() && ((_flags & 0x1aL) == 0) && !UFlags.isFinal( getDeclaringType().getFlags() ) ) {
        _flags |= 0x400000L;
      }
      // Constructors never get 0x400000 above and get 0x800000 instead.
      if( isConstructor() ) {
        _flags |= 0x800000L;
      }
      if( _bIsVarArgs ) {
        _flags |= 0x40000L;
      }
      if( _ENTRY_POINT_MATCHER.match( this ) ) {
        _flags |= 0x2000000L;
      }
      // Reference methods lose the abstract bit 0x40 even if their modifiers carry it.
      if( this instanceof IModelReferenceMethod ) {
        _flags &= ~0x40L;
      }
      // Runs last, so it overrides earlier steps. It sets 0x40000000 and the private bit 0x2, and
      // clears static 0x8, public 0x1 and the 0x400000 bit added above.
      if( this instanceof IModelLambdaMethod ) {
        _flags |= 0x40000000L;
        _flags |= 0x2L;
        _flags &= ~0x8L;
        _flags &= ~0x400000L;
        _flags &= ~0x1L;
      }
    }
    return _flags;
  }

  @Override
  public IModelType getDeclaringType() {
    // isBinary, getPackage, getName and getFlags all rely on this returning a model.
    return _declaringTypeId.getModel();
  }

  public boolean isConstructor() {
    return _bIsConstructor;
  }

  public IModelUnit getParentUnit() {
    throw new UnsupportedOperationException();
  }

  public String[] getParameterNames() {
    throw new UnsupportedOperationException();
  }

  @Override
  public IModelGeneralType[] getParameterGeneralTypes() {
    // Resolves each parameter id to its model into a new array sized to the id count.
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels( _aParameterTypesIds ).toArray( new IModelGeneralType[ _aParameterTypesIds.length ] );
  }

  public String[] getParameterGeneralTypeNames() {
    return UModelMethod.toParameterGeneralTypeNames( getParameterGeneralTypes() );
  }

  @Override
  public IModelGeneralType getReturnGeneralType() {
    return _returnTypeId.getModel();
  }

  public IModelGeneralType[] getExceptionGeneralTypes() {
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels( _aExceptionTypesIds )
        .toArray( new IModelGeneralType[ _aExceptionTypesIds.length ] );
  }

  public String getSignature() {
    return _signature;
  }

  public String toDisplay() {
    throw new UnsupportedOperationException();
  }

  /**
   * Strips the type qualified name and its separating dot from the declaring type's fully
   * qualified name, then looks that package up in the factory and caches it.
   */
  public IModelPackage getPackage() {
    if( modelPackageCache == null ) {
      // the package name is the fully qualified name without the type qualified name
      String tqName = getDeclaringType().getTypeQualifiedName();
      String fqName = getDeclaringType().getFullyQualifiedName();
      String sPackageName = ""; //$NON-NLS-1$
      // Example: a.b.Outer.Inner (15 chars) minus Outer.Inner (11 chars) gives index 3, which is
      // the dot, so the package is a.b. If both names are equal, index is -1 and the second branch
      // gives an empty name.
      int index = fqName.length() - tqName.length() - 1;
      if( index >= 0 && fqName.charAt( index ) == '.' ) {
        sPackageName = fqName.substring( 0, index );
      } else if( index + 1 >= 0 ) {
        sPackageName = fqName.substring( 0, index + 1 );
      }
      modelPackageCache = JavaModelFactory.INSTANCE.getPackage( sPackageName );
    }
    return modelPackageCache;
  }

  @Override
  public String getName() {
    // Only constructors of anonymous declaring types are renamed. Everything else keeps the name
    // given to the base constructor.
    if( isConstructor() ) {
      IModelType declaringType = getDeclaringType();
      if( UFlags.isAnonymous( declaringType.getFlags() ) ) {
        /* Constructors of anonymous types use the type qualified name of the type */
        return declaringType.getTypeQualifiedName();
      }
    }
    return super.getName();
  }

  public boolean isBinary() {
    return getDeclaringType().isBinary();
  }

  @Override
  protected String calculateIdentifier() {
    return UJavaModelMethod.calculateIdentifier( this,
                                                 true );
  }

  @Override
  protected String calculateUniqueKey() {
    // Appends, in this order: the base key, modifiers, varargs and constructor flags, signature,
    // return type name, each parameter and exception type name, and the declaring type name. A
    // missing return or declaring model adds the text null. Changing the order or the parts
    // changes the keys produced.
    StringBuilder sb = new StringBuilder( super.calculateUniqueKey() );
    sb.append( LangKeyGenUtil.intToKey( _modifiers ) );
    sb.append( LangKeyGenUtil.booleanToKey( _bIsVarArgs ) );
    sb.append( LangKeyGenUtil.booleanToKey( _bIsConstructor ) );
    sb.append( _signature );
    sb.append( _returnTypeId.getModel() == null ? "null" : _returnTypeId.getModel().getName() ); //$NON-NLS-1$
    for( IModelId< IModelGeneralType > parameterTypeId : _aParameterTypesIds ) {
      sb.append( parameterTypeId.getModel().getName() );
    }
    for( IModelId< IModelGeneralType > exceptionTypeId : _aExceptionTypesIds ) {
      sb.append( exceptionTypeId.getModel().getName() );
    }
    sb.append( _declaringTypeId.getModel() == null ? "null" : _declaringTypeId.getModel().getName() ); //$NON-NLS-1$
    return LangKeyGenUtil.hashLanguageElement( sb.toString() );
  }

  public IModelAnnotation[] getAnnotations() {
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels( _annotations ).toArray( new IModelAnnotation[ _annotations.length ] );
  }

  /**
   * Any index without an entry, including negative or out-of-range ones, returns
   * IModelAnnotation.EMPTY instead of throwing.
   */
  public IModelAnnotation[] getParameterAnnotations( int index ) {
    IModelId< IModelAnnotation >[] result = _paramsAnnotations.get( Integer.valueOf( index ) );
    if( result == null ) {
      return IModelAnnotation.EMPTY;
    } else {
      return LanguageModelUtils.arrayOfIdentifiersToListOfModels( result ).toArray( new IModelAnnotation[ result.length ] );
    }
  }

}
