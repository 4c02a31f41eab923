/*
 * Models a class or interface read from a class file through a JDT IClassFileReader, together with
 * the jar path it came from. The constructor derives the simple and dotted names and builds field
 * and method models through JavaModelFactory. It also resolves the superclass and interfaces by
 * name in the project, and stores fields, methods and supertypes as arrays of model ids. The
 * getters turn those ids back into models on each call, and getAllSupertypes walks getSupertypes
 * recursively. The flags record only whether the type is an interface.
 */
package com.ellelia.jtest.language.binding;

import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.language.model.Logger;
import com.ellelia.jtest.language.util.JavaTypeUtil;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelPackage;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.models.util.LanguageModelUtils;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.jdt.core.util.IClassFileReader;
import org.eclipse.jdt.core.util.IFieldInfo;
import org.eclipse.jdt.core.util.IMethodInfo;

/*
 * This class represent binary type model element. It contains only a minimal amount of informations.
 */
public class JavaModelBinaryType extends JavaModelBinaryParameterizableMember
    implements
      IModelType,
      Serializable {

  private static final long serialVersionUID = -6814013227736498579L;

  private IModelId<IModelField>[] _aFieldsIds = ModelIdFactory
      .getArrayOfModelIdentifiers( IModelField.EMPTY );
  private IModelId<IModelMethod>[] _aMethodsIds = ModelIdFactory
      .getArrayOfModelIdentifiers( IModelMethod.EMPTY );
  /**
   * Starts empty; if computeSupertypes throws in the constructor, this empty array is what
   * getSupertypes returns.
   */
  private IModelId<IModelType>[] _aSuperTypesIds = ModelIdFactory
      .getArrayOfModelIdentifiers( IModelType.EMPTY );

  private final String _sFullyQualifiedName;
  private final String _sJarPath;
  private final String _sName;
  private final long _lFlags;

  public JavaModelBinaryType( IClassFileReader classReader, IModelProject project, String sJarPath ) {
    super( project );

    _sJarPath = sJarPath;

    _sName = computeName( classReader );
    // Slashes become dots and nothing else changes, so java/util/Map$Entry becomes
    // java.util.Map$Entry.
    _sFullyQualifiedName = new String( classReader.getClassName() ).replace( '/', '.' );

    _aFieldsIds = ModelIdFactory.getArrayOfModelIdentifiers( computeFields( classReader,
                                                                            this,
                                                                            project ) );

    // Any Throwable from resolving supertypes is only logged at debug level, so construction still
    // completes, with no supertypes.
    try {
      _aSuperTypesIds = ModelIdFactory.getArrayOfModelIdentifiers( computeSupertypes( classReader,
                                                                                      project ) );
    }
    catch( Throwable thr ) {
      Logger.INSTANCE.debug( "Super types for binary type " + _sFullyQualifiedName
                             + " could not be computed: ", thr );
    }

    long lFlags = 0;

    // Only interfaces get nonzero flags; every other type read from a class file keeps 0.
    if( classReader.isInterface() ) {
      // interface flags
      lFlags |= 0x60L;
    }

    _lFlags = lFlags;

    final IMethodInfo[] methodInfos = classReader.getMethodInfos();
    final IModelMethod[] aMethods = new IModelMethod[methodInfos.length];

    // Each method model receives this type as its declaring type while the constructor is still
    // running; the method ids are stored only after the loop.
    for( int i = 0; i < methodInfos.length; i++ ) {
      aMethods[i] = JavaModelFactory.getMethod( methodInfos[i], this, getProject() );
    }

    _aMethodsIds = ModelIdFactory.getArrayOfModelIdentifiers( aMethods );
  }

  private static final void addTypeToResult( List<IModelType> result,
      char[] superclassName,
      IModelProject project ) {

    // Class-file names use slashes, so java/lang/Object is looked up as java.lang.Object; a name
    // the project cannot find is dropped without error.
    String sTypeSignature = new String( superclassName ).replace( '/', '.' );

    final IModelType findType = project.findType( sTypeSignature );

    if( findType != null ) {
      result.add( findType );
    }
  }

  private static final IModelField[] computeFields( IClassFileReader classReader,
      IModelType declaringType,
      IModelProject project ) {
    final IFieldInfo[] fieldInfos = classReader.getFieldInfos();
    final IModelField[] result = new IModelField[fieldInfos.length];

    for( int i = 0; i < fieldInfos.length; i++ ) {
      result[i] = JavaModelFactory.getField( fieldInfos[i], declaringType, project );
    }
    return result;
  }

  private static final String computeName( IClassFileReader classReader ) {
    char[] aClassName = classReader.getClassName();
    String sClassName = new String( aClassName );
    int lastIndexOf = sClassName.lastIndexOf( "/" );
    // Keeps the text after the last slash, so java/lang/String gives String. A name with no slash
    // (index -1) or with only a leading slash (index 0) is returned whole.
    return (lastIndexOf > 0) ? sClassName.substring( lastIndexOf + 1 ) : sClassName;
  }

  private static final IModelType[] computeSupertypes( IClassFileReader classReader,
      IModelProject project ) {

    final List<IModelType> result = new ArrayList<IModelType>();

    // The superclass comes first, then the interfaces in class-file order; the array is shorter
    // than that count whenever a lookup fails.
    char[] superclassName = classReader.getSuperclassName();

    // When the reader reports no superclass, only the interfaces are added.
    if( superclassName != null ) {
      addTypeToResult( result, superclassName, project );
    }

    final char[][] interfaceNames = classReader.getInterfaceNames();

    for( char[] cs : interfaceNames ) {
      addTypeToResult( result, cs, project );
    }

    return result.toArray( new IModelType[result.size()] );
  }

  @Override
  public IModelType[] getAllSupertypes() {
    // The LinkedHashSet drops repeats while keeping the depth-first order in which types are first
    // seen.
    final LinkedHashSet<IModelType> result = new LinkedHashSet<IModelType>();

    getAllSupertypes( this, result );

    return result.toArray( new IModelType[result.size()] );
  }

  private void getAllSupertypes( IModelType type, LinkedHashSet<IModelType> result ) {
    for( IModelType modelType : type.getSupertypes() ) {
      result.add( modelType );

      getAllSupertypes( modelType, result );
    }
  }

  @Override
  public IModelType getDeclaringType() {
    throw new UnsupportedOperationException();
  }

  @Override
  public IModelField[] getFields() {
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels( _aFieldsIds )
        .toArray( new IModelField[_aFieldsIds.length] );
  }

  @Override
  public long getFlags() {
    return _lFlags;
  }

  @Override
  public String getFullyQualifiedName() {
    return _sFullyQualifiedName;
  }

  @Override
  public String getIdentifier() {
    return getFullyQualifiedName();
  }

  public String getJarPath() {
    return _sJarPath;
  }

  @Override
  public IModelMethod getMethod( String name,
      String methodSignature )
          throws IllegalArgumentException {
    return getMethod( name, methodSignature, this, this.getProject() );
  }

  private IModelMethod getMethod( String name,
      String methodSignature,
      IModelType declaringType,
      IModelProject project ) {

    // Only no-argument signatures are accepted; any other signature throws before the search
    // starts.
    if( !methodSignature.startsWith( "()" ) ) {
      // TODO: handle arguments matching if needed
      throw new UnsupportedOperationException( "Arguments matching is currently not supported!" );
    }

    final String sClassName = declaringType.getName();
    // A name equal to the declaring type's simple name is searched as <init>, the JVM name for
    // constructors. The first method in class-file order whose getName matches is returned,
    // without comparing parameter lists, and null is returned when none matches.
    final String sMethodToFind = name.equals( sClassName ) ? "<init>" : name;

    for( IModelId<IModelMethod> methodId : _aMethodsIds ) {
      if( methodId.getModel().getName().equals( sMethodToFind ) ) {
        return methodId.getModel();
      }
    }
    return null;
  }

  @Override
  public IModelMethod[] getMethods() {
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels( _aMethodsIds )
        .toArray( new IModelMethod[_aMethodsIds.length] );
  }

  @Override
  public String getName() {
    return _sName;
  }

  @Override
  public IModelPackage getPackage() {
    return null;
  }

  @Override
  public IModelType[] getSupertypes() {
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels( _aSuperTypesIds )
        .toArray( new IModelType[_aSuperTypesIds.length] );
  }

  @Override
  public IModelTypeParameter getTypeParameter( String sName ) {
    throw new UnsupportedOperationException();
  }

  @Override
  public IModelTypeParameter[] getTypeParameters() {
    return IModelTypeParameter.EMPTY;
  }

  @Override
  public String getTypeQualifiedName() {
    throw new UnsupportedOperationException();
  }

  @Override
  protected String calculateUniqueKey() {
    // Adds the jar path, both names and each method identifier in class-file order to the base
    // key, then hashes the result; each method identifier begins with its declaring type's
    // identifier.
    StringBuilder sb = new StringBuilder( super.calculateUniqueKey() );

    sb.append( _sJarPath );
    sb.append( _sName );
    sb.append( _sFullyQualifiedName );
    sb.append( getFullyQualifiedName() );

    for( IModelId<IModelMethod> methodId : _aMethodsIds ) {
      sb.append( methodId.getModel().getIdentifier() );
    }

    return LangKeyGenUtil.hashLanguageElement( sb.toString() );
  }

  @Override
  public boolean isAssignableFrom( IModelType type ) {
    // Passes the candidate type and this type's dotted name to JavaTypeUtil, which decides the
    // answer.
    return JavaTypeUtil.isAssignableFrom( type, getFullyQualifiedName() );
  }

  @Override
  public IModelGeneralType toGeneralType() {
    // Resolved through the project by dotted name on each call rather than built here.
    return getProject().findGeneralType( getFullyQualifiedName() );
  }

  @Override
  public String toString() {
    return getFullyQualifiedName();
  }
}
