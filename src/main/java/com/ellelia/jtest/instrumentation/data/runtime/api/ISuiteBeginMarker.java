package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A test suite begins.
 */
public interface ISuiteBeginMarker extends IRuntimeEvent
{
  String getSuiteId();
}
