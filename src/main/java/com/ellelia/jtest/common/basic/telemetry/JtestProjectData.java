package com.ellelia.jtest.common.basic.telemetry;

/**
 * Telemetry data of one project compilation: its source level.
 */
public class JtestProjectData extends AbstractTelemetryEventData implements IJtestProjectData
{
  private static final String _EVENT_NAME = "ProjectData"; //$NON-NLS-1$

  public JtestProjectData(String sSourceLevel)
  {
    super(_EVENT_NAME);
    setProp(SOURCE_LEVEL_PROPERTY, sSourceLevel);
  }
}
