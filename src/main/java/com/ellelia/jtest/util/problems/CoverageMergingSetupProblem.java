package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

/**
 * Setup problem reported when an error occurs during coverage merging.
 */
public class CoverageMergingSetupProblem extends AbstractSetupProblem {

  private String _sErrorMessage = null;
  private static final String SETUP_PROBLEM_TYPE = "CoverageMergingSetupProblem"; 
  
  /**
   * Constructor.
   * @param sErrorMessage message containing information on merging error
   */
  public CoverageMergingSetupProblem(String sErrorMessage) {
    // Among these problem classes, only this one and ProjectCompilationProblem use severity 2.
    super(SETUP_PROBLEM_TYPE, Messages.Coverage_Merging_Problem_Title, 2);
    _sErrorMessage = sErrorMessage;
  }

  @Override
  public String[] getErrors() {
    // Always a one-element array. It holds null when the message was null.
    return new String[]{_sErrorMessage};
  }
}
