/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelPackage;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.IModelTypeParameter;
import com.ellelia.xtest.language.api.ILanguageDialect;
import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * A type as the knowledge base names it: a fully qualified name and the patterns of the methods
 * the model speaks of. It has no members, supertypes or project of its own.
 */
public class XmlModelType implements IModelType {

  private final String _sName;
  private final List<MatchedMethodPattern> _methods = new ArrayList<MatchedMethodPattern>();

  public XmlModelType( String sName ) {
    _sName = sName;
  }

  public void addMethod( MatchedMethodPattern method ) {
    _methods.add( method );
  }

  /**
   * Whether the method, called on the receiver, is one of this type's methods: the receiver is
   * this type or a subtype, and a method pattern matches.
   */
  public boolean matchesMethod( IModelMethod method, IModelType receiver ) {
    boolean bSubtype = !_sName.equals( receiver.getFullyQualifiedName() );
    if( bSubtype ) {
      boolean bFound = false;
      IModelType[] aSupertypes = receiver.getAllSupertypes();
      for( int i = 0; aSupertypes != null && i < aSupertypes.length && !bFound; i++ ) {
        bFound = aSupertypes[i] != null && _sName.equals( aSupertypes[i].getFullyQualifiedName() );
      }
      if( !bFound ) {
        return false;
      }
    }
    for( MatchedMethodPattern pattern : _methods ) {
      if( pattern.matches( method, bSubtype ) ) {
        return true;
      }
    }
    return false;
  }

  @Override public IModelMethod[] getMethods() { return new IModelMethod[0]; }
  @Override public IModelMethod getMethod( String sName, String sSignature ) { return null; }
  @Override public IModelField[] getFields() { return new IModelField[0]; }
  @Override public IModelType[] getSupertypes() { return IModelType.EMPTY; }
  @Override public IModelType[] getAllSupertypes() { return IModelType.EMPTY; }
  @Override public IModelPackage getPackage() { return null; }
  @Override public String getTypeQualifiedName() { return _sName.substring( _sName.lastIndexOf( '.' ) + 1 ); }
  @Override public String getFullyQualifiedName() { return _sName; }
  @Override public boolean isAssignableFrom( IModelType type ) { return type != null && _sName.equals( type.getFullyQualifiedName() ); }
  @Override public IModelGeneralType toGeneralType() { return null; }
  @Override public IModelTypeParameter[] getTypeParameters() { return new IModelTypeParameter[0]; }
  @Override public IModelTypeParameter getTypeParameter( String sName ) { return null; }
  @Override public long getFlags() { return 0; }
  @Override public IModelType getDeclaringType() { return null; }
  @Override public boolean isBinary() { return true; }
  @Override public IModelAnnotation[] getAnnotations() { return new IModelAnnotation[0]; }
  @Override public String getIdentifier() { return _sName; }
  @Override public String getName() { return getTypeQualifiedName(); }
  @Override public IModelProject getProject() { return null; }
  @Override public ILanguageDialect getLanguageDialect() { return null; }
  @Override public String getUniqueKey() { return _sName; }
  @Override public void processElement( ILanguageElementProcessor processor ) { throw new UnsupportedOperationException( _sName ); }

  @Override
  public String toString() {
    return _sName;
  }
}
