package com.ellelia.jtest.execution.unittests.results;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.Collections;
import java.util.List;

/**
 * Represents an error encountered while setting up to run unit tests.
 */
public class UnitTestSetupProblem extends AbstractSetupProblem {

  /** The category for unit test setup problems. */
  private final static String _UNIT_TESTS_CATEGORY = "UnitTests";

  private final List<String> _errors;

  /**
   * Returns a new unit test setup problem with specified errors.
   */
  public UnitTestSetupProblem(List<String> errors) {
    super(_UNIT_TESTS_CATEGORY, Messages.JUNIT_WAS_NOT_ABLE, 2);
    // Keeps the caller's list itself, so later changes to that list show up here.
    _errors = errors;
  }

  /**
   * Returns a new unit test setup problem with one specified error.
   */
  public UnitTestSetupProblem(String error) {
    // A null error gives a one-element list holding null.
    this(Collections.singletonList(error));
  }

  public String[] getErrors() {
    // Builds a new array on every call, so callers can change it without affecting the stored
    // list.
    return _errors.toArray(new String[_errors.size()]);
  }
}
