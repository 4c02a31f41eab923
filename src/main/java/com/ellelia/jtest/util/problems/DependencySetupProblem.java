package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.LinkedList;
import java.util.List;

/**
 * Class representing setup problems associated with dependent artifacts.
 */
public class DependencySetupProblem extends AbstractSetupProblem {

  /**
   * Error messages list.
   */
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "DependencySetupProblem"; 

  /**
   * Constructor.
   * @param sErrorMessages collection containing messages with descriptions of problems 
   * with dependent artifacts
   */
  public DependencySetupProblem(List<String> sErrorMessages) {
    super(SETUP_PROBLEM_TYPE, Messages.Dependency_Problem_Title, 0);
    // Keeps the caller's list itself, not a copy. Later changes to it appear in getErrors, and a
    // null list fails only when getErrors is called.
    _errorMessages = sErrorMessages;
  }

  @Override
  public String[] getErrors() {
    return _errorMessages.toArray(new String[_errorMessages.size()]);
  }
}
