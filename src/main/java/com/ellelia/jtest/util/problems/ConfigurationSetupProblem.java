package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.LinkedList;
import java.util.List;

/**
 * Class that represents problems with configuration found during runtime.
 */
public class ConfigurationSetupProblem extends AbstractSetupProblem {
  
  /**
   * Holds a copy of the caller's messages, so later changes to the passed list do not show up in
   * getErrors.
   */
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "ConfigurationSetupProblem"; 

  /**
   * Creates a new instance of this setup problem.
   * @param sErrorMessages collection containing messages with descriptions of configuration
   * problems
   */
  public ConfigurationSetupProblem(List<String> sErrorMessages) {
    super(SETUP_PROBLEM_TYPE, Messages.Configuration_Problem_Title, 1);
    // A null list throws NullPointerException here. An empty list gives an empty getErrors array.
    _errorMessages.addAll(sErrorMessages);
  }

  /**
   * Creates a new instance of this setup problem.
   * @param sErrorMessage message containing description of configuration problem
   */
  public ConfigurationSetupProblem(String sErrorMessage) {
    super(SETUP_PROBLEM_TYPE, Messages.Configuration_Problem_Title, 1);
    _errorMessages.add(sErrorMessage);
  }
  
  @Override
  public String[] getErrors() {
    // Builds a new array on each call, so callers may change it without affecting this problem.
    return _errorMessages.toArray(new String[_errorMessages.size()]);
  }
}
