package com.ellelia.xtest.common.collections;

import java.util.Collection;
import java.util.Map;

/**
 * Map helpers.
 */
public final class UMap
{
  private UMap()
  {}

  /**
   * Puts each key into the map with the same value, in the order of the keys.
   */
  public static <K, V> void mapKeysToValue( Map<K, V> map, Collection<? extends K> keys, V value )
  {
    for( K key : keys ) {
      map.put( key, value );
    }
  }
}
