package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A test ends.
 */
public interface ITestEndMarker extends IRuntimeEvent
{
  String getTestId();
}
