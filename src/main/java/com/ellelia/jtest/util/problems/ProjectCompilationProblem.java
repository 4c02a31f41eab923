package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.text.MessageFormat;

/**
 * Class representing project compilation problem during the test execution.
 */
public class ProjectCompilationProblem extends AbstractSetupProblem {
  private String _sProjectName = null;
  
  private static final String SETUP_PROBLEM_TYPE = "ProjectCompilationProblem"; 

  /**
   * Creates a new instance of this setup problem.
   * @param sProjectName the name of the project with compilation errors.
   */
  public ProjectCompilationProblem(String sProjectName) {
    super(SETUP_PROBLEM_TYPE, Messages.Project_Problem_Title, 2);
    _sProjectName = sProjectName;
  }
  
  @Override
  public String[] getErrors() {
    // Rebuilt on each call, with the project name filling placeholder {0} of the description.
    // Single quotes in that pattern act as MessageFormat escapes.
    return new String[]{MessageFormat.format(Messages.Project_Problem_Description, _sProjectName)};
  }
}
