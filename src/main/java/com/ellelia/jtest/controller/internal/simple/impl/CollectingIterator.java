package com.ellelia.jtest.controller.internal.simple.impl;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Takes the elements of an iterator one by one as they are asked for, so that the inputs of the main processing
 * are pulled through the scope filters only once, by the one consumer they are handed to.
 */
public class CollectingIterator<T> implements Iterator<T>
{
  private final Iterator<T> _iterator;

  public CollectingIterator(Iterator<T> iterator)
  {
    _iterator = iterator;
  }

  @Override
  public synchronized boolean hasNext()
  {
    return _iterator.hasNext();
  }

  @Override
  public synchronized T next()
  {
    if (!_iterator.hasNext()) {
      throw new NoSuchElementException();
    }
    return _iterator.next();
  }
}
