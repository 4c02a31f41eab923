package com.ellelia.xtest.common.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most a given number of entries: adding beyond it drops the oldest entry.
 */
public class MaxSizeMap<K, V> extends LinkedHashMap<K, V>
{
  private static final long serialVersionUID = 1L;

  private final int _iMaxSize;

  public MaxSizeMap( int iMaxSize )
  {
    _iMaxSize = iMaxSize;
  }

  @Override
  protected boolean removeEldestEntry( Map.Entry<K, V> eldest )
  {
    return size() > _iMaxSize;
  }
}
