/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;

/**
 * Matches the methods that declare a thrown type that the type matcher matches.
 */
@SuppressWarnings( { "rawtypes", "unchecked" } )
public class ThrownTypeMethodMatcher extends AbstractMethodMatcher<IModelMethod> {

  private final ITypeMatcher _typeMatcher;

  public ThrownTypeMethodMatcher( ITypeMatcher typeMatcher ) {
    _typeMatcher = typeMatcher;
  }

  @Override
  public IModelMethod getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
    IModelGeneralType[] aThrown = method.getExceptionGeneralTypes();
    for( int i = 0; aThrown != null && i < aThrown.length; i++ ) {
      if( aThrown[i] != null && _typeMatcher.match( aThrown[i] ) ) {
        return method;
      }
    }
    return null;
  }
}
