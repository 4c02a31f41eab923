/*
 * Models one use of a non-array Java type: a class or interface reference, a type variable, a
 * wildcard or an intersection. It is kept as serializable state that holds model identifiers
 * instead of direct references to the project, the context member, the type arguments and the
 * resolved simple type. Each of the three constructors copies flags and names from a parser type
 * binding, stores a simple-type key, and records either the declaring context or the type
 * arguments. Only then does it compute the display name, because computeName reads those fields.
 * The simple type is resolved lazily on first request, and the unique key is hashed once and
 * cached.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.language.binding.JavaLanguage;
import com.ellelia.jtest.language.util.JavaTypeUtil;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.common.UObject;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelParameterizableMember;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.models.util.LanguageModelUtils;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of IModelGeneralType for JAVA language.
 * 
 */
public class JavaModelGeneralType implements IModelGeneralType, Serializable {

  JavaModelGeneralType( IXTypeBinding binding, IModelProject project, IModelParameterizableMember context,
                        LinkedHashMap<String, IXTypeBinding> bindingsToResolve ) {
    // Array bindings are rejected here because JavaModelArrayGeneralType models them.
    if( binding.isArray() ) {
      throw new IllegalArgumentException( "Can't construct JavaModelGeneralType for array type, use JavaModelArrayGeneralType instead" );
    }
    _bIsIntersectionType = false;
    _projectId = ModelIdFactory.getModelIdentifier( project );
    _sQualifiedName = binding.getQualifiedName2();
    _bIsTypeVariable = binding.isTypeVariable();
    _bIsWildcard = binding.isWildcardType();
    _sBinaryName = binding.getBinaryName();
    _bIsAnonymous = binding.isAnonymous();
    // isSimple reads _bIsTypeVariable and _bIsWildcard, so those two fields must be assigned above
    // this check. Type variables and wildcards get no simple-type key.
    if( isSimple() ) {
      _sSimpleTypeKey = JavaModelFactory.getSimpleTypeKey( binding, bindingsToResolve );
    }
    else {
      _sSimpleTypeKey = null;
    }

    // A type variable keeps its context member so getTypeParameter can later search outward for
    // its declaration, and it gets an empty argument list. Any other type records no context and
    // turns each binding type argument into a general type through the factory, which may recurse
    // into nested arguments.
    if( isTypeParameter() ) {
      _contextId = ModelIdFactory.<IModelParameterizableMember>getModelIdentifier( context );
      _aTypeArgumentsIds = ModelIdFactory.getArrayOfModelIdentifiers( (IModelGeneralType[])null );
    }
    else {
      _contextId = ModelIdFactory.<IModelParameterizableMember>getModelIdentifier( null );
      _aTypeArgumentsIds = ModelIdFactory.getArrayOfModelIdentifiers( JavaModelFactory.INSTANCE.getGeneralTypes( binding.getTypeArguments(),
                                                                                                                 project,
                                                                                                                 context,
                                                                                                                 bindingsToResolve ) );
    }
    // This must stay last: computeName reads _aTypeArgumentsIds, _sSimpleTypeKey and the name
    // fields set above.
    _sName = computeName();
  }

  /**
   * Builds the same state as the binding constructor, but takes the binding from the expression
   * node's resolved type. The simple-type key is the caller's sKey instead of one computed by the
   * factory.
   */
  JavaModelGeneralType( IXExpression node, IModelProject project, IModelParameterizableMember context,
                        LinkedHashMap<String, IXTypeBinding> bindingsToResolve, String sKey ) {
    IXTypeBinding typeBinding = node.resolveTypeBinding();
    _bIsIntersectionType = false;
    _projectId = ModelIdFactory.getModelIdentifier( project );
    _sQualifiedName = typeBinding.getQualifiedName2();
    _bIsTypeVariable = typeBinding.isTypeVariable();
    _bIsWildcard = typeBinding.isWildcardType();
    _sBinaryName = typeBinding.getBinaryName();
    _bIsAnonymous = typeBinding.isAnonymous();
    if( isSimple() ) {
      _sSimpleTypeKey = sKey;
    }
    else {
      _sSimpleTypeKey = null;
    }

    if( isTypeParameter() ) {
      _contextId = ModelIdFactory.<IModelParameterizableMember>getModelIdentifier( context );
      _aTypeArgumentsIds = ModelIdFactory.getArrayOfModelIdentifiers( (IModelGeneralType[])null );
    }
    else {
      _contextId = ModelIdFactory.<IModelParameterizableMember>getModelIdentifier( null );
      _aTypeArgumentsIds = ModelIdFactory.getArrayOfModelIdentifiers( JavaModelFactory.INSTANCE.getGeneralTypes( typeBinding.getTypeArguments(),
                                                                                                                 project,
                                                                                                                 context,
                                                                                                                 bindingsToResolve ) );
    }
    _sName = computeName();
  }

  /**
   * For an intersection, the qualified and binary names are built from all member types by
   * JavaTypeUtil. The type arguments of the members are concatenated in member order, so A<X> &
   * B<Y,Z> yields the arguments X, Y, Z.
   */
  JavaModelGeneralType( IXIntersectionType intersectionType, IModelProject project, IModelParameterizableMember context,
                        LinkedHashMap<String, IXTypeBinding> bindingsToResolve, String sKey ) {
    IXTypeBinding typeBinding = intersectionType.resolveBinding();
    _bIsIntersectionType = true;
    _projectId = ModelIdFactory.getModelIdentifier( project );
    _sQualifiedName = JavaTypeUtil.getIntersectionTypeFullyQualifiedName( intersectionType );
    _bIsTypeVariable = typeBinding.isTypeVariable();
    _bIsWildcard = typeBinding.isWildcardType();
    _sBinaryName = JavaTypeUtil.getIntersectionTypeBinaryName( intersectionType );
    _bIsAnonymous = typeBinding.isAnonymous();
    if( isTypeParameter() ) {
      _contextId = ModelIdFactory.<IModelParameterizableMember>getModelIdentifier( context );
      _aTypeArgumentsIds = ModelIdFactory.getArrayOfModelIdentifiers( (IModelGeneralType[])null );
    }
    else {
      _contextId = ModelIdFactory.<IModelParameterizableMember>getModelIdentifier( null );
      LinkedList<IModelGeneralType> allTypeArguments = new LinkedList<IModelGeneralType>();
      List<IXType> typesList = intersectionType.getTypes();
      for( IXType type : typesList ) {
        allTypeArguments.addAll( Arrays.asList( JavaModelFactory.INSTANCE.getGeneralTypes( type.resolveBinding().getTypeArguments(),
                                                                                           project,
                                                                                           context,
                                                                                           bindingsToResolve ) ) );
      }
      _aTypeArgumentsIds = ModelIdFactory.getArrayOfModelIdentifiers( allTypeArguments.toArray( new IModelGeneralType[allTypeArguments.size()] ) );
    }
    // Unlike the other constructors, sKey is stored whether or not the type counts as simple.
    _sSimpleTypeKey = sKey;
    _sName = computeName();
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  @Override
  public boolean isArray() {
    return false;
  }

  @Override
  public boolean isSimple() {
    // Intersections also count as simple unless their binding reports a type variable or a
    // wildcard.
    return !isTypeParameter() && !isWildcard();
  }

  @Override
  public boolean isTypeParameter() {
    return _bIsTypeVariable;
  }

  @Override
  public boolean isWildcard() {
    return _bIsWildcard;
  }

  public boolean isVoid() {
    return false;
  }

  @Override
  public IModelType getSimpleType() {
    // A separate flag is used because the resolved model may be null: non-simple types get a null
    // from createSimpleType, and that null is cached as well.
    if( !_bIsSimpleTypeInitialized ) {
      _simpleTypeId = ModelIdFactory.<IModelType>getModelIdentifier( createSimpleType( _sSimpleTypeKey ) );
      _bIsSimpleTypeInitialized = true;
    }
    return _simpleTypeId.getModel();
  }

  private IModelType createSimpleType( String sSimpleTypeKey ) {
    if( !isSimple() ) {
      return null;
    }
    return JavaModelFactory.INSTANCE.getType( sSimpleTypeKey );
  }

  public IModelTypeParameter getTypeParameter() {
    if( !isTypeParameter() ) {
      return null;
    }
    // Starts at the recorded context member and walks outward through parents, asking each one for
    // a type parameter named getName(). The cast requires every parent on the way to be a
    // JavaModelElement that is also an IModelParameterizableMember.
    IModelParameterizableMember member = _contextId.getModel();
    while( member != null ) {
      IModelTypeParameter typeParameter = member.getTypeParameter( getName() );
      if( typeParameter != null ) {
        return typeParameter;
      }
      member = (IModelParameterizableMember)(((JavaModelElement)member).getParent());
    }

    // Reached when the parent chain ends without a match; the failure is logged and null is
    // returned.
    Logger.INSTANCE.error( "Can't find type parameter " + getName() );
    return null;
  }

  /**
   * @return the type arguments of this type instance
   */
  @Override
  public IModelGeneralType[] getTypeArguments() {
    // Resolves every stored identifier to its model on each call, so callers get a new array each
    // time.
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels( _aTypeArgumentsIds ).toArray( new IModelGeneralType[_aTypeArgumentsIds.length] );
  }

  public IModelGeneralType getElementType() {
    return null;
  }

  @Override
  public IModelGeneralType getComponentType() {
    return null;
  }

  @Override
  public IModelGeneralType getArrayType( int[] aDimensions ) {
    // Only this element type is given to the factory; aDimensions is not read.
    return JavaModelFactory.getJavaModelArrayGeneralType( this );
  }

  public IModelGeneralType getPointerType() {
    return null;
  }

  public IModelGeneralType getByRefType() {
    return null;
  }

  public int[] getDimensions() {
    // One shared zero-length array is returned, since a non-array type has no dimensions.
    return _EMPTY_INT_ARRAY;
  }

  public ILanguageDialect getLanguageDialect() {
    return JavaLanguage.get();
  }

  @Override
  public IModelProject getProject() {
    return _projectId.getModel();
  }

  @Override
  public String getName() {
    return _sName;
  }

  public boolean isByRef() {
    return false;
  }

  public boolean isPointer() {
    return false;
  }

  public boolean isReference() {
    return true;
  }

  public int getSize() {
    return -1;
  }

  public IModelGeneralType getConstType() {
    return null;
  }

  public IModelGeneralType getNonConstType() {
    return null;
  }

  public IModelGeneralType getVolatileType() {
    return null;
  }

  public IModelGeneralType getNonVolatileType() {
    return null;
  }

  public IModelGeneralType getAtomicType() {
    return null;
  }

  public IModelGeneralType getNonAtomicType() {
    return null;
  }

  public IModelGeneralType getTypedef( String sName ) {
    throw new UnsupportedOperationException();
  }

  public IModelGeneralType getTypedefBaseType() {
    return null;
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public int hashCode() {
    // Combines the name hash with the context model's hash when there is a context. Objects that
    // equals treats as equal share both the name and the context, so they hash alike.
    int result = getName().hashCode();
    if( _contextId.getModel() != null ) {
      result ^= _contextId.getModel().hashCode();
    }
    return result;
  }

  @Override
  public boolean equals( Object obj ) {
    if( this == obj )
      return true;
    if( obj == null )
      return false;
    if( getClass() != obj.getClass() )
      return false;
    final JavaModelGeneralType other = (JavaModelGeneralType)obj;
    final String name = getName();
    if( !name.equals( other.getName() ) ||
        !UObject.equals( _contextId.getModel(), other._contextId.getModel() ) ) {
      return false;
    }
    // The name is empty only when there are no type arguments, the qualified name is empty and the
    // binary name is null. In that case the simple-type keys decide equality. Otherwise the cached
    // unique keys must also match, after name and context have already matched.
    if( name.length() == 0 ) { // anonymous class is equals only to itself so compare keys
      return _sSimpleTypeKey.equals( other._sSimpleTypeKey );
    }
    else if( !getUniqueKey().equals( other.getUniqueKey() ) ) {
      return false;
    }
    return true;
  }

  /**
   * Without type arguments, the name is the binary name for anonymous or nameless types, and
   * otherwise the qualified name with nesting dots turned into '$'. With type arguments, it is the
   * simple-type key followed by the argument names in angle brackets.
   */
  private String computeName() {
    IModelGeneralType[] typeArgs = getTypeArguments();
    if( typeArgs == null || typeArgs.length == 0 ) {
      // Anonymous or nameless types have no usable qualified name, so the binary name is used as
      // is.
      if( (_bIsAnonymous || _sQualifiedName.length() == 0) && _sBinaryName != null ) {
        return _sBinaryName;
      }
      String name = _sQualifiedName;
      if( _sBinaryName != null ) {
        // convert '.' to '$' in qualified name
        int dollarPosition = _sBinaryName.indexOf( '$', 0 );
        // Each '$' in the binary name turns the last remaining '.' of the qualified name into '$',
        // working from the right. For example, qualified a.Outer.Inner with binary a.Outer$Inner
        // finds one '$' at index 7, replaces the dot at index 7, and gives a.Outer$Inner.
        while( dollarPosition != -1 ) {
          dollarPosition++;
          dollarPosition = _sBinaryName.indexOf( '$', dollarPosition );
          int lastDotPosition = name.lastIndexOf( '.' );
          // A dot at index 0, or no dot at all, is left alone, so running out of dots just ends
          // the replacements.
          if( lastDotPosition > 0 ) {
            name = name.substring( 0, lastDotPosition ) + '$' + name.substring( lastDotPosition + 1 );
          }
        }
      }
      return name;
    }
    // For example, key K with arguments named P and Q gives "K<P,Q>". Each argument contributes
    // its own computed name, so nested arguments expand recursively.
    StringBuilder name = new StringBuilder();
    name.append( _sSimpleTypeKey );
    name.append( "<" );
    for( int i = 0; i < typeArgs.length; i++ ) {
      if( i != 0 ) {
        name.append( "," );
      }
      name.append( typeArgs[i].getName() );
    }
    name.append( ">" );
    return name.toString();

  }

  public boolean isIntersectionType() {
    return _bIsIntersectionType;
  }

  /**
   * Project, context, type arguments and simple type are held as model identifiers and resolved
   * through getModel when needed.
   */
  private final IModelId<IModelProject>                   _projectId;
  private final IModelId<IModelParameterizableMember>     _contextId;
  private final boolean                                   _bIsTypeVariable;
  private final boolean                                   _bIsIntersectionType;
  private final boolean                                   _bIsWildcard;
  private final String                                    _sQualifiedName;
  private final String                                    _sBinaryName;
  private final String                                    _sSimpleTypeKey;
  /**
   * These initial values are replaced by every constructor; the default is an empty argument list.
   */
  private IModelId<IModelGeneralType>[]                   _aTypeArgumentsIds = ModelIdFactory.getArrayOfModelIdentifiers( IModelGeneralType.EMPTY );
  /**
   * Holds a null model until getSimpleType resolves and replaces it.
   */
  private IModelId<IModelType>                            _simpleTypeId      = ModelIdFactory.<IModelType>getModelIdentifier( (IModelType)null );
  private boolean                                         _bIsSimpleTypeInitialized = false;
  private final String                                    _sName;
  private final boolean                                   _bIsAnonymous;
  /**
   * Cache for getUniqueKey; it stays null until the first call computes it.
   */
  private String                                          _sHashKey          = null;

  private static final long                                   serialVersionUID  = 369048816519743231L;
  private static final int[]                              _EMPTY_INT_ARRAY    = new int[0];

  /**
   * The method is final, so subclasses change the key by overriding calculateUniqueKey; the result
   * is computed once per instance.
   */
  public final String getUniqueKey() {
    if( _sHashKey == null ) {
      _sHashKey = calculateUniqueKey();
    }
    return _sHashKey;
  }

  public final void processElement( ILanguageElementProcessor languageElementProcessor ) {
    throw new UnsupportedOperationException();
  }

  /**
   * Concatenates the class name, the four flags, the name, qualified name, binary name and simple
   * key, the project id, the context id and each type argument id. The joined text is then hashed,
   * so two instances share a key only if all these parts match.
   */
  protected String calculateUniqueKey() {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getName());
    sb.append(LangKeyGenUtil.booleanToKey(_bIsTypeVariable));
    sb.append(LangKeyGenUtil.booleanToKey(_bIsIntersectionType));
    sb.append(LangKeyGenUtil.booleanToKey(_bIsWildcard));
    sb.append(LangKeyGenUtil.booleanToKey(_bIsAnonymous));
    sb.append(getName());
    sb.append(_sQualifiedName);
    sb.append(_sBinaryName);
    sb.append(_sSimpleTypeKey);
    sb.append(_projectId.getId());
    // The context id is left out when the context is a type whose general type is this very
    // instance, compared by identity rather than by equals.
    if ( !(_contextId.getModel() instanceof IModelType &&
        this == ((IModelType)_contextId.getModel()).toGeneralType())) {
      sb.append(_contextId.getId());
    }
    for (IModelId<IModelGeneralType> typeArgumentId : _aTypeArgumentsIds) {
      sb.append(typeArgumentId.getId());
    }


    return LangKeyGenUtil.hashLanguageElement(sb.toString());
  }
}
