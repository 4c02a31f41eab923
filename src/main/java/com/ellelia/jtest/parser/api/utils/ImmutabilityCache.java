/*
 * Caches immutability results for type bindings, keyed by binding, dependency depth and
 * inspect-all flag, and holds up to CACHE_SIZE entries. On a miss, computeResult delegates to
 * ImmutabilityUtil.getImmutabilityInfo. Callers pass a binding, an Integer depth and a Boolean
 * flag in positions 0 to 2, and may add a project in position 3. The project is not part of the
 * key, so the same binding queried with different projects shares one entry.
 */
package com.ellelia.jtest.parser.api.utils;

import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

public class ImmutabilityCache extends AbstractResultsCache {

  public ImmutabilityCache() {
    // CACHE_SIZE is a static compile-time constant, so it may be used in the super call before
    // instance initialization.
    super(CACHE_SIZE, -1);
  }
  
  /*
   * (non-Javadoc)
   * @see com.ellelia.xtest.common.cache.AbstractResultsCache#computeResult(java.lang.Object[])
   */
  @Override
  protected Object computeResult(Object[] params) {
    IXTypeBinding binding = (IXTypeBinding) params[0];
    Integer dependencyDepth = (Integer) params[1];
    Boolean inspectAll = (Boolean) params[2];
    // The project, when given as fourth parameter, selects the per-project cache of nested checks.
    return ImmutabilityUtil.getImmutabilityInfo(binding, dependencyDepth, inspectAll, params.length > 3 ? (IJtestProject) params[3] : null);
  }
  
  /*
   * (non-Javadoc)
   * @see com.ellelia.xtest.common.cache.AbstractResultsCache#getKey(java.lang.Object[])
   */
  @Override
  protected Object getKey(Object[] params) {
    IXTypeBinding binding = (IXTypeBinding) params[0];
    Integer dependencyDepth = (Integer) params[1];
    Boolean inspectAll = (Boolean) params[2];
    // A null depth or flag throws NullPointerException here, when it is unboxed into Key's
    // primitive fields.
    return new Key(binding, dependencyDepth, inspectAll);
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.xtest.common.cache.AbstractResultsCache#upToDateCriteria(java.lang.Object[])
   */
  @Override
  protected Object upToDateCriteria(Object[] params) {
    // No up-to-date criteria: cached entries are never invalidated.
    return null;
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.xtest.common.cache.AbstractResultsCache#upToDateCriteriaForResult(java.lang.Object)
   */
  @Override
  protected Object upToDateCriteriaForResult(Object result) {
    // See comment in upToDateCriteria
    return null;
  }

  // PRIVATE

  private static final int CACHE_SIZE = 1000;
    
  /**
   * Value key for the cache map; all three fields must match for a lookup to reuse a stored
   * result.
   */
  private static class Key {
    
    Key(IXTypeBinding binding_, int dependencyDepth_, boolean inspectAllNonPrivate_) {
      _binding = binding_;
      _depth = dependencyDepth_;
      _inspectAllNonPrivate = inspectAllNonPrivate_;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((_binding == null) ? 0 : _binding.hashCode());
      result = prime * result + _depth;
      // 1231 and 1237 are the same constants that Boolean.hashCode uses for true and false.
      result = prime * result + (_inspectAllNonPrivate ? 1231 : 1237);
      return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      Key other = (Key)obj;
      if (_depth != other._depth) {
        return false;
      }
      if (_inspectAllNonPrivate != other._inspectAllNonPrivate) {
        return false;
      }
      if (_binding == null) {
        if (other._binding != null) {
          return false;
        }
      } else if (!_binding.isEqualTo(other._binding)) {
        return false;
      }
      return true;
    }

    // PRIVATE
    
    private final IXTypeBinding _binding;
    private final int _depth;
    private final boolean _inspectAllNonPrivate;
  }
}
