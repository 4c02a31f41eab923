package com.ellelia.xtest.common.api.telemetry;

import com.ellelia.xtest.services.api.IParasoftService;

import java.util.Map;

/**
 * What a tool sends with its telemetry events.
 */
public interface ITelemetryConfiguration extends IParasoftService
{
  String getInstrumentationKey();

  String getToolName();

  String getToolVersion();

  /**
   * @return properties added to every event
   */
  Map<String, String> getAdditionalEventProperties();
}
