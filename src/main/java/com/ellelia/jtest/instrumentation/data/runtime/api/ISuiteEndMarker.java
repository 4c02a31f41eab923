package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A test suite ends.
 */
public interface ISuiteEndMarker extends IRuntimeEvent
{
  String getSuiteId();
}
