package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A test case of a manual test begins.
 */
public interface IManualTestCaseBeginMarker extends IRuntimeEvent
{
  String getTestCaseId();
}
