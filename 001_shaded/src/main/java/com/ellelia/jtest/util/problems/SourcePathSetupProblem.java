/*
 * Holds source path error messages as a setup problem of severity 1 under the source path problem
 * title, and getErrors returns them as a new array on each call.
 */
package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.LinkedList;
import java.util.List;

public class SourcePathSetupProblem extends AbstractSetupProblem {
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "SourcePathSetupProblem";

  /**
   * @param sErrorMessages the error messages
   */
  public SourcePathSetupProblem( List<String> sErrorMessages ) {
    super( SETUP_PROBLEM_TYPE, Messages.Source_Path_Problem_Title, 1 );
    // The caller's list is kept by reference, so later changes to it show up in getErrors, and a
    // null list makes getErrors throw.
    _errorMessages = sErrorMessages;
  }

  /**
   * Get full error list.
   * @return error messages list
   */
  @Override
  public String[] getErrors() {
    return _errorMessages.toArray( new String[_errorMessages.size()] );
  }
}
