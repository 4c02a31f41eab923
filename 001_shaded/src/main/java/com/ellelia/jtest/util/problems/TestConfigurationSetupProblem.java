/*
 * Holds test configuration error messages as a setup problem of severity 1 under the test
 * configuration title. It accepts either a list or a single message.
 */
package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.LinkedList;
import java.util.List;

/**
 * Problem for test configuration error problems.
 */
public class TestConfigurationSetupProblem extends AbstractSetupProblem {
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "TestConfigurationSetupProblem";

  public TestConfigurationSetupProblem( List<String> sErrorMessages ) {
    super( SETUP_PROBLEM_TYPE, Messages.Test_Configuration_Problem_Title, 1 );
    // The messages are copied into this problem's own list, so later changes to the caller's list
    // do not affect getErrors, which returns a new array in insertion order on each call.
    _errorMessages.addAll( sErrorMessages );
  }

  public TestConfigurationSetupProblem( String sErrorMessage ) {
    super( SETUP_PROBLEM_TYPE, Messages.Test_Configuration_Problem_Title, 1 );
    _errorMessages.add( sErrorMessage );
  }

  @Override
  public String[] getErrors() {
    return _errorMessages.toArray( new String[_errorMessages.size()] );
  }
}
