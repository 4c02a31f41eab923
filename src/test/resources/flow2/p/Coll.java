/*
 * Sums and removals over maps and lists that reach the data in different ways: key iteration with
 * get, entry iteration, lookup in a second map, and removal through the map, the key iterator or
 * the list.
 */
package p;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Coll {

  int lookedUpByKeys( Map<String, Integer> m ) {
    int total = 0;
    for( String k : m.keySet() ) {
      // Each key comes from m itself, so get finds it; a null value stored under a key still
      // throws NullPointerException when unboxed.
      total += m.get( k );
    }
    return total;
  }

  int readByEntries( Map<String, Integer> m ) {
    int total = 0;
    for( Map.Entry<String, Integer> e : m.entrySet() ) {
      // Reading the value from the entry avoids a second lookup per key.
      total += e.getValue();
    }
    return total;
  }

  int lookedUpInOtherMap( Map<String, Integer> a, Map<String, Integer> b ) {
    int total = 0;
    for( String k : a.keySet() ) {
      // Precondition: every key of a must map to a non-null value in b, since a missing key gives
      // null and unboxing it throws NullPointerException.
      total += b.get( k );
    }
    return total;
  }

  void removedByKeys( Map<String, Integer> m ) {
    Iterator<String> it = m.keySet().iterator();
    while( it.hasNext() ) {
      String k = it.next();
      if( k.isEmpty() ) {
        m.remove( k );
      }
    }
  }

  void removedThroughIterator( Map<String, Integer> m ) {
    Iterator<String> it = m.keySet().iterator();
    while( it.hasNext() ) {
      if( it.next().isEmpty() ) {
        // Removing through the key-set iterator drops the whole entry from m.
        it.remove();
      }
    }
  }

  void removedWhileIterated( List<String> l ) {
    for( String s : l ) {
      if( s.isEmpty() ) {
        l.remove( s );
      }
    }
  }

  /**
   * Counts is itself a HashMap, so sum walks its own keys and unboxes each value fetched with get.
   */
  static class Counts extends HashMap<String, Integer> {

    int sum() {
      int total = 0;
      for( String k : keySet() ) {
        total += get( k );
      }
      return total;
    }
  }
}
