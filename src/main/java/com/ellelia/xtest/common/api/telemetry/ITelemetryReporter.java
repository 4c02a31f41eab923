package com.ellelia.xtest.common.api.telemetry;

import com.ellelia.xtest.services.api.IParasoftService;

import java.util.Map;

/**
 * Sends telemetry events.
 */
public interface ITelemetryReporter extends IParasoftService
{
  /**
   * @param properties text properties of the event
   * @param metrics numeric values of the event
   */
  void reportEvent( String sEventName, Map<String, ?> properties, Map<String, ?> metrics );
}
