package com.ellelia.xtest.common.filters;

/**
 * Accepts or rejects objects of one type.
 *
 * @param <T> the type of the filtered objects
 */
public interface ITypedFilter<T>
{
  boolean accepts( T object );
}
