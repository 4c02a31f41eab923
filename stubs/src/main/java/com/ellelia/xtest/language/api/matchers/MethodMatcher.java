/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.models.XmlModelType;

/**
 * Matches the methods of the given model types (by the types' method patterns), called on a
 * receiver of the type or a subtype; the associated object is the model type that matches.
 */
public class MethodMatcher extends AbstractMethodMatcher<IModelType> {

  private final IModelType[] _types;

  public MethodMatcher( IModelType[] types ) {
    _types = types.clone();
  }

  @Override
  public IModelType getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
    IModelType receiver = associatedType != null ? associatedType : method.getDeclaringType();
    if( receiver == null ) {
      return null;
    }
    for( IModelType type : _types ) {
      if( type instanceof XmlModelType && ( (XmlModelType)type ).matchesMethod( method, receiver ) ) {
        return type;
      }
    }
    return null;
  }
}
