/*
 * Setup problem of type RuntimeCoverageRead and severity 2 that carries a list of file names as
 * its error lines.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.ArrayList;
import java.util.List;

public class RuntimeDataReadProblem extends AbstractSetupProblem {

  private List<String> _sErrorMessage = new ArrayList<>();

  private static final String _sType = "RuntimeCoverageRead";

  private RuntimeDataReadProblem(String sType, String sMessage, int severity) {
    super(sType, sMessage, severity);
  }

  public RuntimeDataReadProblem(List<String> fileName, String message) {
    this(_sType, message, 2);
    // The names are copied, so later changes to the caller's list do not affect getErrors.
    _sErrorMessage.addAll(fileName);
  }

  public String[] getErrors() {
    return _sErrorMessage.toArray(new String[_sErrorMessage.size()]);
  }

}
