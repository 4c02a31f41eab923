package com.ellelia.jtest.common.basic.telemetry;

import java.util.Map;

/**
 * One telemetry event: its name, its text properties and its numeric metrics.
 */
public interface IJtestTelemetryEventData
{
  String getEventName();

  /**
   * @return a copy of the event's properties
   */
  Map<String, String> getProps();

  /**
   * @return a copy of the event's metrics
   */
  Map<String, Double> getMetrics();
}
