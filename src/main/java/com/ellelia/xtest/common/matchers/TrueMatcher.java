/*
 * Accepts every value, null included; the private constructor leaves the raw INSTANCE as the
 * shared object for any element type.
 */
package com.ellelia.xtest.common.matchers;

/**
 * Matches every value.
 */
public final class TrueMatcher<T> implements ISimpleMatcher<T>
{
  @SuppressWarnings( "rawtypes" )
  public static final TrueMatcher INSTANCE = new TrueMatcher();

  private TrueMatcher()
  {
  }

  @Override
  public boolean matches( Object value )
  {
    return true;
  }
}
