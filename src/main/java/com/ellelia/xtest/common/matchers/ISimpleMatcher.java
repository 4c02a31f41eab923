package com.ellelia.xtest.common.matchers;

/**
 * Decides whether a single value matches.
 *
 * @param <T> the type of the values this matcher is meant for
 */
public interface ISimpleMatcher<T>
{
  /**
   * @return true when the value matches; a value of another type never matches
   */
  boolean matches( Object value );
}
