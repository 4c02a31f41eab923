package com.ellelia.xtest.results.api;

import java.util.Set;

/**
 * A violation found while tests were executed.
 */
public interface IExecutionViolation extends IViolation {

  String getTestId();

  String getTestCaseId();

  Set<String> getProperties();
}
