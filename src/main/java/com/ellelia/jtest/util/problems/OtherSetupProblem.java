/*
 * Holds miscellaneous setup messages under the other-problem title, with the severity chosen by
 * the caller.
 */
package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.List;

public class OtherSetupProblem extends AbstractSetupProblem {
  private final List<String> _errorMessages;

  private static final String SETUP_PROBLEM_TYPE = "OtherSetupProblem";

  public OtherSetupProblem( List<String> errorMessages, int severity ) {
    super( SETUP_PROBLEM_TYPE, Messages.Other_Problem_Title, severity );
    // The caller's list is kept by reference, so later changes to it show up in getErrors.
    _errorMessages = errorMessages;
  }

  @Override
  public String[] getErrors() {
    return _errorMessages.toArray( new String[_errorMessages.size()] );
  }

}
