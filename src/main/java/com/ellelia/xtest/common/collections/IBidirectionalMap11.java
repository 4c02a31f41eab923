package com.ellelia.xtest.common.collections;

import java.util.Map;

/**
 * A one-to-one map: each value stands under one key, and the key of a value can be looked up.
 */
public interface IBidirectionalMap11<K, V> extends Map<K, V>
{
  /**
   * @return the key that the value stands under, or null
   */
  K getKey( V value );
}
