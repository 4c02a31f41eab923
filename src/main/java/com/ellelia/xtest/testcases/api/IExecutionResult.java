/*
 * Reports one executed test case: its passed, failed or incomplete status, test and case identity,
 * analyzer, timing, details and properties.
 */
package com.ellelia.xtest.testcases.api;

import com.ellelia.xtest.results.api.IAttributedResult;

import java.util.Set;

/**
 * The outcome of one executed test case.
 */
public interface IExecutionResult extends IAttributedResult {

  enum Status {
    Passed, Failed, Incomplete
  }

  Status getStatus();

  ITestArtifact getTest();

  String getTestCaseId();

  String getTestCaseName();

  String getAnalyzerId();

  /**
   * Boxed Long, so null is a possible value.
   */
  Long getStartTime();

  Long getExecutionTime();

  ITestCaseDetail[] getDetails();

  Set<String> getProperties();
}
