package com.ellelia.xtest.common.collections;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A one-to-one map over two given maps, one from keys to values and one back; putting a key or a value that is
 * there already drops its earlier pair.
 */
public class BidirectionalMap11Adapter<K, V> extends AbstractMap<K, V> implements IBidirectionalMap11<K, V>
{
  private final Map<K, V> _keyToValue;
  private final Map<V, K> _valueToKey;

  public BidirectionalMap11Adapter( Map<K, V> keyToValue, Map<V, K> valueToKey )
  {
    _keyToValue = keyToValue;
    _valueToKey = valueToKey;
  }

  @Override
  public V put( K key, V value )
  {
    V oldValue = _keyToValue.put( key, value );
    if( oldValue != null ) {
      _valueToKey.remove( oldValue );
    }
    K oldKey = _valueToKey.put( value, key );
    if( oldKey != null && !oldKey.equals( key ) ) {
      _keyToValue.remove( oldKey );
    }
    return oldValue;
  }

  @Override
  public V get( Object key )
  {
    return _keyToValue.get( key );
  }

  @Override
  public K getKey( V value )
  {
    return _valueToKey.get( value );
  }

  @Override
  public int size()
  {
    return _keyToValue.size();
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet()
  {
    return Collections.unmodifiableMap( _keyToValue ).entrySet();
  }
}
