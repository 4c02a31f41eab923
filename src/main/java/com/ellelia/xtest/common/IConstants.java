package com.ellelia.xtest.common;

/**
 * Shared empty values.
 */
public interface IConstants
{
  int[] EMPTY_INT_ARRAY = new int[0];
}
