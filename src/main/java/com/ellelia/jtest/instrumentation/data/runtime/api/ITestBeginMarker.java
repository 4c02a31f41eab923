package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A test starts; its id is encoded by TestIdEncDecUtil.
 */
public interface ITestBeginMarker extends IRuntimeEvent
{
  String getTestId();

  ETestingFrameworkID getTestingFrameworkID();
}
