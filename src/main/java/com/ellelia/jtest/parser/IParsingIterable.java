/*
 * Iterable of parsed-unit wrappers whose source inputs are supplied through set, which returns the
 * iterable itself so calls can be chained.
 */
package com.ellelia.jtest.parser;

import com.google.common.collect.PeekingIterator;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.xtest.common.api.ITestableInput;

public interface IParsingIterable<T extends IParsedUnit> extends Iterable<IParsedUnitWrapper<T>> {

  public IParsingIterable<T> set(PeekingIterator<? extends ITestableInput> inputs);

}
