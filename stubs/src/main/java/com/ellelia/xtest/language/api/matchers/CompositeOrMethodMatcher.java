/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;

/**
 * Matches a method that one of its matchers matches; the associated object is that of the first
 * matcher that matches.
 */
@SuppressWarnings( { "rawtypes", "unchecked" } )
public final class CompositeOrMethodMatcher extends AbstractMethodMatcher<Object> {

  private final AbstractMethodMatcher[] _matchers;

  private CompositeOrMethodMatcher( AbstractMethodMatcher[] matchers ) {
    _matchers = matchers.clone();
  }

  public static AbstractMethodMatcher create( AbstractMethodMatcher... matchers ) {
    return new CompositeOrMethodMatcher( matchers );
  }

  @Override
  public Object getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
    for( AbstractMethodMatcher matcher : _matchers ) {
      Object associated = matcher == null ? null : matcher.getMaskedAssociatedObject( method, associatedType );
      if( associated != null ) {
        return associated;
      }
    }
    return null;
  }

  @Override
  public boolean match( IModelMethod method, IModelType type ) {
    for( AbstractMethodMatcher matcher : _matchers ) {
      if( matcher != null && matcher.match( method, type ) ) {
        return true;
      }
    }
    return false;
  }
}
