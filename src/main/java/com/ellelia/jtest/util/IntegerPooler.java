package com.ellelia.jtest.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives one shared Integer object for each value, so that many equal values held in sets take the
 * memory of one.
 */
public class IntegerPooler
{
  private final Map<Integer, Integer> _hPool = new HashMap<>();

  public Integer getInteger( int iValue )
  {
    return _hPool.computeIfAbsent(iValue, key -> key);
  }
}
