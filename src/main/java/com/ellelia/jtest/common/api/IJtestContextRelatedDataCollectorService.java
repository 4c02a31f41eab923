package com.ellelia.jtest.common.api;

import com.ellelia.jtest.controller.api.run.ITestingSessionHistory;

import java.io.File;

/**
 * Collects data about the current testing session of a context (settings history, test outcome
 * files, metrics, the text report) for later use, for example by the tech-support archive.
 */
public interface IJtestContextRelatedDataCollectorService
{
  /**
   * @return the history of the testing session of this context, never null
   */
  ITestingSessionHistory getTestingSessionHistory();

  /**
   * @param textReportFile the text report written for this session
   */
  void setTextReportFile(File textReportFile);

  /**
   * @return the text report written for this session, or null when none was written
   */
  File getTextReportFile();

  /**
   * @return the installation directory of the running program, or null when it is not known
   */
  File getInstallDir();
}
