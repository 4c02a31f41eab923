package com.ellelia.xtest.common.cache;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one shared instance of each distinct value while the value is in use elsewhere, like
 * {@link String#intern()} but without keeping unused values alive. Not synchronized.
 */
public class WeakPool<T>
{
  private final Map<T, WeakReference<T>> _pool = new WeakHashMap<T, WeakReference<T>>();

  /**
   * @return the pooled instance equal to the value, or the value itself after adding it
   */
  public T add( T value )
  {
    if( value == null ) {
      return null;
    }
    WeakReference<T> ref = _pool.get( value );
    T pooled = ref == null ? null : ref.get();
    if( pooled != null ) {
      return pooled;
    }
    _pool.put( value, new WeakReference<T>( value ) );
    return value;
  }
}
