/* Stand-in for the flow-analysis engine's common utilities (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.common.cache;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pools of shared instances, so that equal objects held by many graph elements are held once.
 */
public final class GlobalObjectPools {

  public static final GlobalObjectPools INSTANCE = new GlobalObjectPools();

  private final ObjectPool<File> _files = new ObjectPool<File>();

  private GlobalObjectPools() {
  }

  public ObjectPool<File> files() {
    return _files;
  }

  /**
   * Gives the pooled instance equal to the given one (pooling the given one when there is none).
   */
  public static final class ObjectPool<T> {

    private final ConcurrentHashMap<T, T> _instances = new ConcurrentHashMap<T, T>();

    public T get( T object ) {
      if( object == null ) {
        return null;
      }
      T pooled = _instances.putIfAbsent( object, object );
      return pooled != null ? pooled : object;
    }
  }
}
