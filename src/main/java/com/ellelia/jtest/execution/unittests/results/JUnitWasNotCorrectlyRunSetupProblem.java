/*
 * A setup problem in the "UnitTests" category that carries the given error strings unchanged and
 * hands them out as an array.
 */
package com.ellelia.jtest.execution.unittests.results;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.Collections;
import java.util.List;

public class JUnitWasNotCorrectlyRunSetupProblem extends AbstractSetupProblem {
  
  private static final String _UNIT_TESTS_CATEGORY = "UnitTests";
  private final List<String> _errors;

  public JUnitWasNotCorrectlyRunSetupProblem(List<String> errors) {
    super(_UNIT_TESTS_CATEGORY, Messages.JUNIT_WAS_NOT_ABLE, 2);
    // The list is kept by reference, not copied, so later changes the caller makes to it appear in
    // getErrors.
    _errors = errors;
  }

  public JUnitWasNotCorrectlyRunSetupProblem(String error) {
    this(Collections.singletonList(error));
  }
  
  @Override
  public String[] getErrors() {
    return _errors.toArray(new String[_errors.size()]);
  }
}
