package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A manual test starts.
 */
public interface IManualTestBeginMarker extends IRuntimeEvent
{
  String getTestId();
}
