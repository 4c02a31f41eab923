package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A test was skipped.
 */
public interface ITestSkippedMarker extends IRuntimeEvent
{
  String getTestId();
}
