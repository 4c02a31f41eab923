/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;

/**
 * Gives one associated object to every method that its matcher matches.
 */
@SuppressWarnings( "rawtypes" )
public class SingleAssociatedObjectMethodMatcherFake extends AbstractMethodMatcher<Object> {

  private final AbstractMethodMatcher _matcher;
  private final Object _associated;

  public SingleAssociatedObjectMethodMatcherFake( AbstractMethodMatcher matcher, Object associated ) {
    _matcher = matcher;
    _associated = associated;
  }

  @Override
  public Object getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
    return _matcher.match( method, associatedType ) ? _associated : null;
  }
}
