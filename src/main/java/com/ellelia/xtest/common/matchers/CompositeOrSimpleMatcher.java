package com.ellelia.xtest.common.matchers;

/**
 * Matches the values that at least one of the given matchers matches.
 */
public class CompositeOrSimpleMatcher<T> implements ISimpleMatcher<T>
{
  private final ISimpleMatcher<?>[] _matchers;

  public CompositeOrSimpleMatcher( ISimpleMatcher<?>... matchers )
  {
    _matchers = matchers.clone();
  }

  @Override
  public boolean matches( Object value )
  {
    for( ISimpleMatcher<?> matcher : _matchers ) {
      if( matcher != null && matcher.matches( value ) ) {
        return true;
      }
    }
    return false;
  }
}
