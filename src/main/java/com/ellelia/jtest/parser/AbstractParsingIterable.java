/*
 * Base for iterating parsed-unit wrappers that are produced lazily from a sequence of testable
 * inputs. The nested iterator wraps the inputs in a peeking view and holds the current batch of
 * nodes. hasNext asks the subclass's parseNext for a fresh batch only once that batch is drained,
 * and next draws from it, so hasNext must run before next. The outer class holds the inputs
 * supplied through set.
 */
package com.ellelia.jtest.parser;

import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Collections;
import java.util.Iterator;

public abstract class AbstractParsingIterable<T extends IParsedUnit> implements IParsingIterable<T> {

  public static abstract class AbstractParsingIterator<T extends IParsedUnit> implements Iterator<IParsedUnitWrapper<T>> {

    protected final PeekingIterator<? extends ITestableInput> _inputs;

    protected Iterator<IParsedUnitWrapper<T>>                 _nodes = Collections.emptyIterator();

    protected AbstractParsingIterator(Iterator<? extends ITestableInput> inputs) {
      _inputs = Iterators.peekingIterator(inputs);
    }

    protected abstract Iterator<IParsedUnitWrapper<T>> parseNext();

    @Override
    public final boolean hasNext() {
      if (_nodes.hasNext()) {
        return true;
      }
      else {
        // Only one refill per call: an empty batch from parseNext ends iteration.
        _nodes = parseNext();
        return _nodes.hasNext();
      }
    }

    @Override
    public final IParsedUnitWrapper<T> next() {
      return _nodes.next();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

  };

  protected PeekingIterator<? extends ITestableInput> _inputs = Iterators.peekingIterator(Collections.<ITestableInput> emptyIterator());

  @Override
  public IParsingIterable<T> set(PeekingIterator<? extends ITestableInput> inputs) {
    _inputs = inputs;
    return this;
  }

}
