/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The modelled methods of one aspect, by "type.name": a method matches when it is declared, or
 * inherited, under a modelled name of its type or of one of the type's supertypes.
 */
public class ModelMethodTable extends AbstractMethodMatcher<ModelMethodDescriptor> {

  private final Map<String, ModelMethodDescriptor> _descriptors = new LinkedHashMap<String, ModelMethodDescriptor>();

  public void add( String sTypeName, String sName, ModelMethodDescriptor descriptor ) {
    _descriptors.put( sTypeName + '.' + sName, descriptor );
  }

  public void addAll( ModelMethodTable other ) {
    _descriptors.putAll( other._descriptors );
  }

  public boolean isEmpty() {
    return _descriptors.isEmpty();
  }

  @Override
  public ModelMethodDescriptor getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
    if( method == null || _descriptors.isEmpty() ) {
      return null;
    }
    IModelType type = associatedType != null ? associatedType : method.getDeclaringType();
    if( type == null ) {
      return null;
    }
    ModelMethodDescriptor descriptor = _descriptors.get( type.getFullyQualifiedName() + '.' + method.getName() );
    if( descriptor != null ) {
      return descriptor;
    }
    IModelType[] supertypes = type.getAllSupertypes();
    for( int i = 0; supertypes != null && i < supertypes.length; i++ ) {
      descriptor = _descriptors.get( supertypes[i].getFullyQualifiedName() + '.' + method.getName() );
      if( descriptor != null ) {
        return descriptor;
      }
    }
    return null;
  }
}
