package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * Tells the class id of the test class whose test began last.
 */
public interface IRuntimeTestInfo extends IRuntimeEvent
{
  long getClassId();
}
