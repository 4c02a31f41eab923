package com.ellelia.xtest.common.matchers;

/**
 * Matches the strings that begin with the given prefix.
 */
public class StartsWithMatcher implements ISimpleMatcher<String>
{
  private final String _sPrefix;

  public StartsWithMatcher( String sPrefix )
  {
    _sPrefix = sPrefix;
  }

  @Override
  public boolean matches( Object value )
  {
    return ( value instanceof String ) && ( (String)value ).startsWith( _sPrefix );
  }
}
