/*
 * Setup problem of type "RuntimeCoverageRead" with a caller-given title at severity 2, whose
 * errors are the given file strings. The public constructor copies the strings into its own list,
 * so later changes to the caller's list leave getErrors unchanged. Each getErrors call returns a
 * new array.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.xtest.common.problems.AbstractSetupProblem;

import java.util.ArrayList;
import java.util.List;

public class RuntimeDataProblem extends AbstractSetupProblem {

  private List<String> _sErrorMessage = new ArrayList<String>();
  private static final String _sType = "RuntimeCoverageRead"; //$NON-NLS-1$

  private RuntimeDataProblem(String sType, String sMessage, int severity) {
    super(sType, sMessage, severity);
  }

  public RuntimeDataProblem(List<String> files, String title) {
    this(_sType, title, 2);
    _sErrorMessage.addAll(files);
  }

  public String[] getErrors() {
    return _sErrorMessage.toArray(new String[_sErrorMessage.size()]);
  }

}
