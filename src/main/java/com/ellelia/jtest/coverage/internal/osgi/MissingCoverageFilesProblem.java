/*
 * Setup problem of type "Coverage" reporting that coverage files could not be found. With the
 * constructor private, instances come from newInstance, with a fixed title, severity 2 and one
 * error, all taken from Messages.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

public class MissingCoverageFilesProblem extends AbstractSetupProblem {

  private static final String _COVERAGE_TYPE = "Coverage"; //$NON-NLS-1$

  private MissingCoverageFilesProblem() {
    super(_COVERAGE_TYPE, Messages.COULD_NOT_REPORT_COVERAGE, 2);
  }

  public String[] getErrors() {
    return new String[] {Messages.COULD_NOT_FIND_COVERAGE_FILES};
  }

  static MissingCoverageFilesProblem newInstance() {
    return new MissingCoverageFilesProblem();
  }
}
