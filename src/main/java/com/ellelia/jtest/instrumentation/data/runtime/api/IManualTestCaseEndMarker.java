package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A test case of a manual test ends.
 */
public interface IManualTestCaseEndMarker extends IRuntimeEvent
{
  String getTestCaseId();
}
