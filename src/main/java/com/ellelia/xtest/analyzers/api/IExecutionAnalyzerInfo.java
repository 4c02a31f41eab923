package com.ellelia.xtest.analyzers.api;

/**
 * Describes an analyzer of execution results.
 */
public interface IExecutionAnalyzerInfo extends IAnalyzerInfo {

  /**
   * @return the kind of executed tests the analyzer reads (for example "UT")
   */
  String getExecutionType();
}
