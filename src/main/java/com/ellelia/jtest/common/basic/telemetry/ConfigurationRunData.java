/*
 * Fills a ConfigurationRun event: the build system type and version go in as text properties, the
 * file counts as metrics.
 */
package com.ellelia.jtest.common.basic.telemetry;

/**
 * Telemetry data of one run; the setters overwrite earlier values.
 */
public class ConfigurationRunData extends AbstractTelemetryEventData implements IConfigurationRunData
{
  private static final String _EVENT_NAME = "ConfigurationRun"; //$NON-NLS-1$

  public ConfigurationRunData()
  {
    super(_EVENT_NAME);
  }

  @Override
  public void setBuildSystemType(String sType)
  {
    setProp(BUILD_SYSTEM_TYPE_PROPERTY, sType);
  }

  @Override
  public void setBuildSystemVersion(String sVersion)
  {
    setProp(BUILD_SYSTEM_VERSION_PROPERTY, sVersion);
  }

  @Override
  public void setNumberOfParsedFiles(int iNumber)
  {
    // The int count is widened to double for the metrics map, e.g. 42 is stored as 42.0.
    setMetric(PARSED_FILES_METRIC, iNumber);
  }

  @Override
  public void setNumberOfFilesWithParsingErrors(int iNumber)
  {
    setMetric(FILES_WITH_PARSING_ERRORS_METRIC, iNumber);
  }
}
