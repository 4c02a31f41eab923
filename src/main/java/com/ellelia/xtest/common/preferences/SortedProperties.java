/*
 * Each call to keys, keySet or entrySet rebuilds a TreeMap copy of the entries, ordered by the key
 * text; the returned sets are read-only snapshots, so changes go through put or remove.
 */
package com.ellelia.xtest.common.preferences;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Properties whose keys are listed (and stored) in the order of their text.
 */
public class SortedProperties extends Properties
{
  private static final long serialVersionUID = 1L;

  @Override
  public synchronized Enumeration<Object> keys()
  {
    return Collections.enumeration( sorted().keySet() );
  }

  @Override
  public Set<Object> keySet()
  {
    return Collections.unmodifiableSet( new LinkedHashSet<Object>( sorted().keySet() ) );
  }

  @Override
  public Set<Map.Entry<Object, Object>> entrySet()
  {
    return Collections.unmodifiableSet( new LinkedHashSet<Map.Entry<Object, Object>>( sorted().entrySet() ) );
  }

  private synchronized TreeMap<Object, Object> sorted()
  {
    // Comparing String.valueOf of the keys lets non-string keys sort too; keys with equal text
    // keep one entry, holding the value seen last.
    TreeMap<Object, Object> map = new TreeMap<Object, Object>( ( a, b ) -> String.valueOf( a ).compareTo( String.valueOf( b ) ) );
    for( Map.Entry<Object, Object> entry : super.entrySet() ) {
      map.put( entry.getKey(), entry.getValue() );
    }
    return map;
  }
}
