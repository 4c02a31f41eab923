package com.ellelia.jtest.common.basic.telemetry;

/**
 * Telemetry data of one project compilation.
 */
public interface IJtestProjectData extends IJtestTelemetryEventData
{
  String SOURCE_LEVEL_PROPERTY = "jtest.project.source.level"; //$NON-NLS-1$
}
