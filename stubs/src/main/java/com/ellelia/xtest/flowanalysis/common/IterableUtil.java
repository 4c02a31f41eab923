/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.common;

import java.util.Iterator;

/**
 * Iterable helpers.
 */
public final class IterableUtil {

  private IterableUtil() {
  }

  /**
   * An iterable over an iterator, to be iterated once.
   */
  public static final class IteratorAdapter<T> implements Iterable<T> {

    private final Iterator<T> _iterator;

    public IteratorAdapter( Iterator<T> iterator ) {
      _iterator = iterator;
    }

    @Override
    public Iterator<T> iterator() {
      return _iterator;
    }
  }
}
