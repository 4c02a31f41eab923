package com.ellelia.xtest.common.containers;

import java.util.Objects;

/**
 * Two values; equal when both values are equal, so it serves as a map or set key.
 */
public class Pair<F, S>
{
  private final F _first;
  private final S _second;

  public Pair( F first, S second )
  {
    _first = first;
    _second = second;
  }

  public F getFirst()
  {
    return _first;
  }

  public S getSecond()
  {
    return _second;
  }

  @Override
  public boolean equals( Object obj )
  {
    if( this == obj ) {
      return true;
    }
    if( !( obj instanceof Pair ) ) {
      return false;
    }
    Pair<?, ?> other = (Pair<?, ?>)obj;
    return Objects.equals( _first, other._first ) && Objects.equals( _second, other._second );
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( _first, _second );
  }

  @Override
  public String toString()
  {
    return "(" + _first + ", " + _second + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
