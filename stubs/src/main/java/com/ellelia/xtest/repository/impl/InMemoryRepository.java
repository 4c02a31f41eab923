/* Stand-in for the flow-analysis engine's element repository (com.ellelia.xtest.repository), which no part holds. */
package com.ellelia.xtest.repository.impl;

import com.ellelia.xtest.repository.api.IRepository;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A repository held in the given map (a concurrent map makes it thread safe).
 */
public class InMemoryRepository<T> implements IRepository<T> {

  private final Map<String, T> _elements;

  public InMemoryRepository( Map<String, T> elements ) {
    _elements = elements;
  }

  @Override
  public void store( String sLocator, T element ) {
    _elements.put( sLocator, element );
  }

  @Override
  public T retrieve( String sLocator ) {
    return _elements.get( sLocator );
  }

  @Override
  public void clear() {
    _elements.clear();
  }

  @Override
  public Set<Object> getLocators() {
    return new LinkedHashSet<Object>( _elements.keySet() );
  }
}
