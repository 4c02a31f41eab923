package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.LinkedList;
import java.util.List;

/**
 * Setup problem listing source path errors. It keeps the caller's list itself, so later changes
 * appear in getErrors and a null list fails only there.
 */
public class SourcePathSetupProblem extends AbstractSetupProblem {
  
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "SourcePathSetupProblem"; 

  /**
   * Creates a new instance of this setup problem.
   * @param sErrorMessages collection containing messages with descriptions of source path
   * problems
   */
  public SourcePathSetupProblem(List<String> sErrorMessages) {
    super(SETUP_PROBLEM_TYPE, Messages.Source_Path_Problem_Title, 1);
    _errorMessages = sErrorMessages;
  }
  
  @Override
  public String[] getErrors() {
    return _errorMessages.toArray(new String[_errorMessages.size()]);
  }
}
