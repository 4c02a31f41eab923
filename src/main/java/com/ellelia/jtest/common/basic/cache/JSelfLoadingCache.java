package com.ellelia.jtest.common.basic.cache;

import com.ellelia.jtest.common.basic.function.Function;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe in-memory cache that loads missing values itself through its loader. Entries older
 * than the maximum age are loaded again; when the cache grows beyond its maximum size the least
 * recently used entries are dropped. Loading runs outside the lock, so several threads may load at
 * once; for one key the first stored value wins.
 */
public class JSelfLoadingCache<K, V>
{
  private static final class Entry<V>
  {
    final V _value;
    final long _lTime;

    Entry(V value, long lTime)
    {
      _value = value;
      _lTime = lTime;
    }
  }

  private final LinkedHashMap<K, Entry<V>> _entries;
  private int _iMaxSize = Integer.MAX_VALUE;
  private long _lMaxAgeMillis = Long.MAX_VALUE;
  private Function<K, V> _loader = null;

  public JSelfLoadingCache(int iInitialCapacity)
  {
    _entries = new LinkedHashMap<K, Entry<V>>(iInitialCapacity, 0.75f, true);
  }

  public synchronized JSelfLoadingCache<K, V> setMaxSize(int iMaxSize)
  {
    _iMaxSize = iMaxSize;
    trim();
    return this;
  }

  public synchronized JSelfLoadingCache<K, V> setMaxAgeMillis(long lMaxAgeMillis)
  {
    _lMaxAgeMillis = lMaxAgeMillis;
    return this;
  }

  public synchronized JSelfLoadingCache<K, V> setSelfLoading(Function<K, V> loader)
  {
    _loader = loader;
    return this;
  }

  /**
   * @return the cached value, or the value the loader gives when there is none or it is too old;
   *         null when there is no loader
   */
  public V get(K key)
  {
    Function<K, V> loader;
    synchronized (this) {
      Entry<V> entry = _entries.get(key);
      if (entry != null && !isExpired(entry)) {
        return entry._value;
      }
      loader = _loader;
    }
    if (loader == null) {
      return null;
    }
    V value = loader.apply(key);
    synchronized (this) {
      Entry<V> entry = _entries.get(key);
      if (entry != null && !isExpired(entry)) {
        return entry._value;
      }
      _entries.put(key, new Entry<V>(value, System.currentTimeMillis()));
      trim();
    }
    return value;
  }

  private boolean isExpired(Entry<V> entry)
  {
    return System.currentTimeMillis() - entry._lTime > _lMaxAgeMillis;
  }

  private void trim()
  {
    Iterator<Map.Entry<K, Entry<V>>> iterator = _entries.entrySet().iterator();
    while (_entries.size() > _iMaxSize && iterator.hasNext()) {
      iterator.next();
      iterator.remove();
    }
  }
}
