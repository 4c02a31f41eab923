package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.LinkedList;
import java.util.List;

/**
 * Setup problem for test configuration errors, titled with Test_Configuration_Problem_Title at
 * severity 1.
 */
public class TestConfigurationSetupProblem extends AbstractSetupProblem {
  private List<String> _errorMessages = new LinkedList<String>();

  private static final String SETUP_PROBLEM_TYPE = "TestConfigurationSetupProblem";

  /**
   * Creates a new instance of this setup problem.
   * @param sErrorMessages collection containing messages with descriptions of configuration
   * problems
   */
  public TestConfigurationSetupProblem(List<String> sErrorMessages) {
    super(SETUP_PROBLEM_TYPE, Messages.Test_Configuration_Problem_Title, 1);
    // Copies the messages. A null list throws NullPointerException here, and an empty one yields
    // an empty getErrors array.
    _errorMessages.addAll(sErrorMessages);
  }

  /**
   * Creates a new instance of this setup problem.
   * @param sErrorMessage message containing description of configuration problem
   */
  public TestConfigurationSetupProblem(String sErrorMessage) {
    super(SETUP_PROBLEM_TYPE, Messages.Test_Configuration_Problem_Title, 1);
    _errorMessages.add(sErrorMessage);
  }
  
  @Override
  public String[] getErrors() {
    return _errorMessages.toArray(new String[_errorMessages.size()]);
  }
}
