/*
 * Keeps one process-wide instance with two stores: a bounded cache of GType objects keyed by their
 * GIdentifier, and a synchronized set of type ids recorded as already written. InsertCallable
 * reads and fills the set, and cleanUp empties both stores.
 */
package com.ellelia.jtest.database;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.ellelia.jtest.database.entities.GIdentifier;
import com.ellelia.jtest.database.entities.GType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EntityManager {

  private Set<Long> _dumpedMarkers = Collections.synchronizedSet(new HashSet<>());

  /**
   * Entries are dropped 10 minutes after being written, when more than 10000 are held, or when the
   * garbage collector reclaims a softly held value, so getOutsideType may return null for a type
   * that was added earlier.
   */
  private final Cache<GIdentifier, GType> _map = CacheBuilder.newBuilder().maximumSize(10000)
      .softValues().expireAfterWrite(10, TimeUnit.MINUTES).build();

  private static EntityManager _INSTANCE = new EntityManager();

  private EntityManager() {}

  public static EntityManager getInstance() {
    return _INSTANCE;
  }

  public GType getOutsideType(GIdentifier identifier) {
    return _map.getIfPresent(identifier);
  }

  public void apppendOutsideType(GType type) {
    _map.put(type.getIdentifierEntity(), type);
  }

  public void markTypeAsDumped(Long typeId) {
    _dumpedMarkers.add(typeId);
  }

  public boolean isMarkedAsDumped(Long typeId) {
    return _dumpedMarkers.contains(typeId);
  }

  public void cleanUp() {
    _map.invalidateAll();
    _dumpedMarkers.clear();
  }

}
