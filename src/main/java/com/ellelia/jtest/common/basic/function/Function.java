package com.ellelia.jtest.common.basic.function;

/**
 * A function from one value to another.
 */
@FunctionalInterface
public interface Function<K, V>
{
  V apply(K key);
}
