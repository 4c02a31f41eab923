package com.ellelia.xtest.common;

/**
 * A function that may throw a checked exception of one type.
 */
@FunctionalInterface
public interface SafeThrowingFunction<T, R, E extends Exception>
{
  R apply( T argument ) throws E;
}
