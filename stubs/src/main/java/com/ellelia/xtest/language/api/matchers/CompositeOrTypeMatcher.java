/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

/**
 * Matches a type that one of its matchers matches.
 */
public class CompositeOrTypeMatcher<T> implements ITypeMatcher<T> {

  private final ITypeMatcher<T>[] _matchers;

  public CompositeOrTypeMatcher( ITypeMatcher<T>[] matchers ) {
    _matchers = matchers.clone();
  }

  @Override
  public boolean match( Object type ) {
    for( ITypeMatcher<T> matcher : _matchers ) {
      if( matcher.match( type ) ) {
        return true;
      }
    }
    return false;
  }
}
