/*
 * Immutable pair of int bounds compared by value, so two ranges with the same ends are equal and
 * hash alike, which lets them serve as map or set keys.
 */
package com.ellelia.xtest.common;

/**
 * A closed range of ints: both ends belong to it.
 */
public final class IntRange
{
  private final int _iBegin;
  private final int _iEnd;

  public IntRange( int iBegin, int iEnd )
  {
    _iBegin = iBegin;
    _iEnd = iEnd;
  }

  public int getBegin()
  {
    return _iBegin;
  }

  public int getEnd()
  {
    return _iEnd;
  }

  @Override
  public boolean equals( Object obj )
  {
    if( !(obj instanceof IntRange) ) {
      return false;
    }
    IntRange other = (IntRange)obj;
    return _iBegin == other._iBegin && _iEnd == other._iEnd;
  }

  @Override
  public int hashCode()
  {
    // For [2, 5] this gives 2 * 31 + 5 = 67; large ends make the int wrap around silently.
    return _iBegin * 31 + _iEnd;
  }

  @Override
  public String toString()
  {
    return "[" + _iBegin + ", " + _iEnd + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
