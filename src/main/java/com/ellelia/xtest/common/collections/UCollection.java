package com.ellelia.xtest.common.collections;

import java.util.HashSet;
import java.util.Set;

/**
 * Collection helpers.
 */
public final class UCollection
{
  private UCollection()
  {}

  /**
   * @return an empty hash set sized to hold the given number of elements without growing
   */
  public static <T> Set<T> createHashSet( int iExpectedSize )
  {
    return new HashSet<T>( Math.max( 16, (int)(iExpectedSize / 0.75f) + 1 ) );
  }
}
