/*
 * Holds parsed units keyed by file in Guava caches: either one cache shared by all threads, or one
 * per thread kept in a ThreadLocal, chosen at construction by the preferences' cache-local flag.
 * Every cache is built through makeCache, which records it in a static list, so cleanUp can
 * invalidate the caches of all threads, while cleanUpLocal clears only the one get() returns. The
 * global cache is built once, by the first instance created in global mode, and later instances
 * reuse it whatever size their preferences give.
 */
package com.ellelia.jtest.parser.service;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * Parsing cache capable of cleaning up the content globally or just for current thread.
 */
class CleanableCache {

  private static final ThreadLocal<Cache<IFile, IParsedUnitWrapper<? extends IParsedUnit>>> _LOCAL_CACHE = new ThreadLocal<>();
  private static volatile Cache<IFile, IParsedUnitWrapper<? extends IParsedUnit>> _GLOBAL_CACHE = null;
  private final boolean _bIsCacheLocal;
  private final IParserPreferences _preferences;
  private static List<Cache<IFile, IParsedUnitWrapper<? extends IParsedUnit>>> _caches = new CopyOnWriteArrayList<>();

  /**
   * Creates the cache if not existing yet.
   */
  CleanableCache(IParserPreferences preferences) {
    _preferences = preferences;
    _bIsCacheLocal = preferences.isCacheLocal();
    if (_bIsCacheLocal) {
      createLocalCache(preferences);
    }
    else {
      // The field is volatile and checked twice, so only one thread builds the global cache and
      // the others see it fully built.
      if (_GLOBAL_CACHE == null) {
        synchronized (CleanableCache.class) {
          if (_GLOBAL_CACHE == null) {
            _GLOBAL_CACHE = makeCache(preferences.getCacheMaxSize());
          }
        }
      }
    }

  }

  protected static Cache<IFile, IParsedUnitWrapper<? extends IParsedUnit>> createLocalCache(IParserPreferences preferences) {
    // Each thread gets its own cache on its first call and keeps it afterwards; its size comes
    // from the preferences passed on that first call.
    Cache<IFile, IParsedUnitWrapper<? extends IParsedUnit>> cache = _LOCAL_CACHE.get();
    if (cache == null) {
      cache = makeCache(preferences.getCacheMaxSize());
      _LOCAL_CACHE.set(cache);
    }
    return cache;
  }

  private static Cache<IFile, IParsedUnitWrapper<? extends IParsedUnit>> makeCache(int maxSize) {
    StaticLogger.debug("Creating parsed files cache with size=" + maxSize);
    // Entries are bounded by count, and values are held softly, so the JVM may drop them under
    // memory pressure even below the bound.
    Cache<IFile, IParsedUnitWrapper<? extends IParsedUnit>> cache = CacheBuilder.newBuilder()
        .maximumSize(maxSize).softValues().build();
    _caches.add(cache);
    return cache;
  }

  /**
   * Returns the cache of the current thread in local mode, the global cache otherwise.
   * @return current cache
   */
  Cache<IFile, IParsedUnitWrapper<? extends IParsedUnit>> get() {
    // In local mode this creates the calling thread's cache if it has none yet; in global mode the
    // constructor has already set the shared cache.
    return _bIsCacheLocal ? createLocalCache(_preferences) : _GLOBAL_CACHE;
  }


  /**
   * Invalidates the current cache.
   */
  public void cleanUpLocal() {
    get().invalidateAll();
  }

  /**
   * Invalidates all created caches.
   */
  public void cleanUp() {
    for(Cache<IFile,IParsedUnitWrapper<? extends IParsedUnit>> cache : _caches) {
      cache.invalidateAll();
    }
  }
}
