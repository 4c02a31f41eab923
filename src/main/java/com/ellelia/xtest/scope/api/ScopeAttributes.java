package com.ellelia.xtest.scope.api;

import com.ellelia.xtest.common.api.IProjectFileTestableInput;
import com.ellelia.xtest.common.api.ITestableInput;

/**
 * Tells which testable inputs count as files of the tested scope.
 */
public final class ScopeAttributes {

  private ScopeAttributes() {
  }

  /**
   * @return true for a file of a project that has a location on disk; false for other inputs (projects,
   *         class path entries) and for null
   */
  public static boolean isAccepted( ITestableInput input ) {
    if( !(input instanceof IProjectFileTestableInput) ) {
      return false;
    }
    return ((IProjectFileTestableInput)input).getFileLocation() != null;
  }
}
