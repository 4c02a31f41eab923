/*
 * Points a result at a whole project: the project serves as the testable input, and no source
 * range is given.
 */
package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.IResultLocation;

public class ProjectResultLocation implements IResultLocation {

  private final IJtestProject _project;

  public ProjectResultLocation( IJtestProject project ) {
    _project = project;
  }

  @Override
  public ITestableInput getTestableInput() {
    return _project;
  }

  @Override
  public ISourceRange getSourceRange() {
    // Always null, so callers must handle a missing range.
    return null;
  }

}
