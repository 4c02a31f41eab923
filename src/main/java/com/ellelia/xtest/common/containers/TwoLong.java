/*
 * Holds two longs that are set once by the constructor and only read through the two getters;
 * equals is not overridden, so two instances compare by identity.
 */
package com.ellelia.xtest.common.containers;

/**
 * Two long values.
 */
public final class TwoLong
{
  private final long _lFirst;
  private final long _lSecond;

  public TwoLong( long lFirst, long lSecond )
  {
    _lFirst = lFirst;
    _lSecond = lSecond;
  }

  public long getFirstLong()
  {
    return _lFirst;
  }

  public long getSecondLong()
  {
    return _lSecond;
  }
}
