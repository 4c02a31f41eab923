/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Matches the types of the given names (each with a description), and with bSubtypes also their
 * subtypes. A type is an IModelType, an IModelGeneralType or a type name.
 */
public class TypeRange implements ITypeMatcher<Object> {

  private final Map<String, String> _types;
  private final boolean _bSubtypes;

  public TypeRange( String sTypeName ) {
    this( Collections.singletonMap( sTypeName, (String)null ), true );
  }

  public TypeRange( Map<String, String> types, boolean bSubtypes ) {
    _types = new LinkedHashMap<String, String>( types );
    _bSubtypes = bSubtypes;
  }

  @Override
  public boolean match( Object type ) {
    if( type instanceof IModelGeneralType ) {
      type = ( (IModelGeneralType)type ).getSimpleType();
    }
    if( type instanceof IModelType ) {
      IModelType modelType = (IModelType)type;
      if( _types.containsKey( modelType.getFullyQualifiedName() ) ) {
        return true;
      }
      if( _bSubtypes && modelType.getAllSupertypes() != null ) {
        for( IModelType supertype : modelType.getAllSupertypes() ) {
          if( supertype != null && _types.containsKey( supertype.getFullyQualifiedName() ) ) {
            return true;
          }
        }
      }
      return false;
    }
    return type != null && _types.containsKey( String.valueOf( type ) );
  }
}
