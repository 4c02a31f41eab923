package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.io.File;

/**
 * Class that represents problems related with having no test information for specified path.
 */
public class CoverageNoTestsInfoSetupProblem extends AbstractSetupProblem {
  
  private String _sErrorMessage = null;
  /**
   * Spelled without the "s" of the class name. Anything matching on the type must use this exact
   * string.
   */
  private static final String SETUP_PROBLEM_TYPE = "CoverageNoTestInfoSetupProblem"; 
  
  /**
   * Constructor.
   * @param file file for which no unit tests were found
   */
  public CoverageNoTestsInfoSetupProblem(File file) {
    super(SETUP_PROBLEM_TYPE, Messages.Coverage_No_Tests_Info_Problem_Title, 0);
    // Keeps the path as given, not made absolute. A null file throws NullPointerException here.
    _sErrorMessage = file.getPath();
  }

  @Override
  public String[] getErrors() {
    return new String[]{_sErrorMessage};
  }
}
