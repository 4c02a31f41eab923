/*
 * Rejects every value, null included; the private constructor leaves the raw INSTANCE as the
 * shared object for any element type.
 */
package com.ellelia.xtest.common.matchers;

/**
 * Matches no value.
 */
public final class FalseMatcher<T> implements ISimpleMatcher<T>
{
  @SuppressWarnings( "rawtypes" )
  public static final FalseMatcher INSTANCE = new FalseMatcher();

  private FalseMatcher()
  {
  }

  @Override
  public boolean matches( Object value )
  {
    return false;
  }
}
