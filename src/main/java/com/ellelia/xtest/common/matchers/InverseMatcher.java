package com.ellelia.xtest.common.matchers;

/**
 * Matches exactly the values that the wrapped matcher does not match.
 */
public class InverseMatcher<T> implements ISimpleMatcher<T>
{
  private final ISimpleMatcher<?> _matcher;

  public InverseMatcher( ISimpleMatcher<?> matcher )
  {
    _matcher = matcher;
  }

  @Override
  public boolean matches( Object value )
  {
    return !_matcher.matches( value );
  }
}
