/* Stand-in for the flow-analysis engine's element repository (com.ellelia.xtest.repository), which no part holds. */
package com.ellelia.xtest.repository.impl;

import com.ellelia.xtest.repository.api.IRepository;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the elements through soft references in front of another repository: an element the
 * memory still holds is answered from here, any other from the repository behind.
 */
public class SoftReferenceRepository<T> implements IRepository<T> {

  private final IRepository<T> _repository;
  private final Map<String, SoftReference<T>> _cache = new ConcurrentHashMap<String, SoftReference<T>>();

  public SoftReferenceRepository( IRepository<T> repository ) {
    _repository = repository;
  }

  @Override
  public void store( String sLocator, T element ) {
    _repository.store( sLocator, element );
    _cache.put( sLocator, new SoftReference<T>( element ) );
  }

  @Override
  public T retrieve( String sLocator ) {
    SoftReference<T> reference = _cache.get( sLocator );
    T element = reference == null ? null : reference.get();
    if( element == null ) {
      element = _repository.retrieve( sLocator );
      if( element != null ) {
        _cache.put( sLocator, new SoftReference<T>( element ) );
      }
    }
    return element;
  }

  @Override
  public void clear() {
    _cache.clear();
    _repository.clear();
  }

  @Override
  public Set<Object> getLocators() {
    return _repository.getLocators();
  }
}
