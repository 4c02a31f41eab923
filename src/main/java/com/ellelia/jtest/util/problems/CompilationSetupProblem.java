package com.ellelia.jtest.util.problems;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.io.File;

/**
 * Class representing source compilation problem during the test execution.
 */
public class CompilationSetupProblem extends AbstractSetupProblem {
  
  /**
   * Returned as the only entry of getErrors. A null message gives a one-element array holding
   * null.
   */
  private String _sErrorMessage = null;
  private final File _fileWithCompilationError;
  private static final String SETUP_PROBLEM_TYPE = "CompilationSetupProblem"; 

  /**
   * Creates a new instance of this setup problem.
   * @param sErrorMessage message containing information on compilation error
   * @param fileWithCompilationError file that contains compilation error
   */
  public CompilationSetupProblem(String sErrorMessage, File fileWithCompilationError) {
    super(SETUP_PROBLEM_TYPE, Messages.Compilation_Problem_Title, 1);
    _sErrorMessage = sErrorMessage;
    _fileWithCompilationError = fileWithCompilationError;
  }
  
  @Override
  public String[] getErrors() {
    return new String[]{_sErrorMessage};
  }

  /**
   * Gets the path to the file the caused the compilation errors.
   * @return absolute path to file the caused the compilation errors
   */
  public String getPathToFileWithCompilationErrors() {
    // A relative file resolves against the working directory at the time of this call. A null file
    // passed to the constructor throws NullPointerException here.
    return _fileWithCompilationError.getAbsolutePath();
  }

}
