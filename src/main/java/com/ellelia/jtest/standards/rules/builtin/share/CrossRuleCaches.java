package com.ellelia.jtest.standards.rules.builtin.share;

import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Caches shared across rules, one instance per cache class.
 */
@ThreadSafe
public class CrossRuleCaches
{
  /**
   * Holds one cache object per class key, shared by all rules and threads.
   */
  @GuardedBy("itself")
  private static final ConcurrentHashMap<Class<?>, Object> _storage = new ConcurrentHashMap<Class<?>, Object>();

  /**
   * Get cache instance, with synchronization
   * 
   * @param <T>
   * @param clazz
   *        value class
   * @param clearInstance
   *        empty (clear) cache instance, will be used if there no compatible instance
   * @return uniq shared cache for all thread and rules
   */
  @SuppressWarnings("boxing")
  public static <T> T getCacheInstance( final @Nonnull Class<T> clazz, final @Nonnull T clearInstance )
  {
    // putIfAbsent returns the previous value or null, so the first caller's instance is kept and
    // later clearInstance arguments are discarded. Null arguments throw NullPointerException.
    final T containedValue = clazz.cast(_storage.putIfAbsent( clazz, clazz.cast( clearInstance ) ));
    if( null == containedValue )
    {
      return clearInstance;
    }
    else
    {
      return containedValue;
    }
  }
}
