package com.ellelia.xtest.common.filters;

/**
 * Accepts or rejects objects.
 *
 * @param <T> the type of the filtered objects
 */
public interface IFilter<T>
{
  boolean accepts( T object );
}
