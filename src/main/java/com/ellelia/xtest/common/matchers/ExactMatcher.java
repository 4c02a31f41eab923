package com.ellelia.xtest.common.matchers;

/**
 * Matches the values equal to the given one.
 */
public class ExactMatcher<T> implements ISimpleMatcher<T>
{
  private final T _value;

  public ExactMatcher( T value )
  {
    _value = value;
  }

  @Override
  public boolean matches( Object value )
  {
    return _value == null ? value == null : _value.equals( value );
  }
}
