package com.ellelia.jtest.common.basic.telemetry;

/**
 * Telemetry data of one run: the build system that produced the data and the parsing figures.
 */
public interface IConfigurationRunData extends IJtestTelemetryEventData
{
  String BUILD_SYSTEM_TYPE_PROPERTY = "jtest.build.system.type"; //$NON-NLS-1$
  String BUILD_SYSTEM_VERSION_PROPERTY = "jtest.build.system.version"; //$NON-NLS-1$
  String PARSED_FILES_METRIC = "jtest.parsed.files"; //$NON-NLS-1$
  String FILES_WITH_PARSING_ERRORS_METRIC = "jtest.files.with.parsing.errors"; //$NON-NLS-1$

  void setBuildSystemType(String sType);

  void setBuildSystemVersion(String sVersion);

  void setNumberOfParsedFiles(int iNumber);

  void setNumberOfFilesWithParsingErrors(int iNumber);
}
