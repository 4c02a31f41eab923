/*
 * Gives each thread its own Guava cache from string pairs to GSpringBean lists. A thread's first
 * get or createLocalCache call builds that thread's cache and stores it in a thread-local, and
 * later calls on the same thread return it. Every cache built is also kept in a shared list for
 * cleanUp.
 */
package com.ellelia.jtest.standards.utils.ioc.frameworks;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ellelia.jtest.database.entities.GSpringBean;
import com.ellelia.xtest.common.containers.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IOCDatabaseCache {
    private static final ThreadLocal<Cache<Pair<String, String>, List<GSpringBean>>> _LOCAL_CACHE = new ThreadLocal<>();

    // every per-thread cache ever created, so cleanUp can clear them all
    private static List<Cache<Pair<String, String>, List<GSpringBean>>> _caches = new CopyOnWriteArrayList<>();

    protected Cache<Pair<String, String>, List<GSpringBean>> createLocalCache() {
        Cache<Pair<String, String>, List<GSpringBean>> cache = _LOCAL_CACHE.get();
        if (cache == null) {
            // Caps each thread's cache at 30 entries, and Guava evicts entries once that size is
            // exceeded.
            cache = makeCache(30);
            _LOCAL_CACHE.set(cache);
        }
        return cache;
    }

    private Cache<Pair<String, String>, List<GSpringBean>> makeCache(int maxSize) {
        final Cache<Pair<String, String>, List<GSpringBean>> cache =
                CacheBuilder.newBuilder().maximumSize(maxSize).build();
        // Registering the cache here lets cleanUp reach caches owned by other threads.
        _caches.add(cache);
        return cache;
    }

    Cache<Pair<String, String>, List<GSpringBean>> get() {
        return createLocalCache();
    }

    /**
     * Empties every registered cache but keeps it registered, so each thread goes on using its
     * now-empty cache.
     */
    public static void cleanUp() {
        for (Cache<Pair<String, String>, List<GSpringBean>> cache : _caches) {
            cache.invalidateAll();
        }
    }
}
