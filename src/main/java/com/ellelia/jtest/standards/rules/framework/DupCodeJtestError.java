/*
 * Error for a duplicated code block. Besides the position and message handled by JtestError, it
 * carries path elements and reports itself as a duplicate-code error.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.xtest.results.api.IPathElement;

/**
 * Duplicated block error.
 */
public class DupCodeJtestError extends JtestError {

  /**
   * The array given to either constructor is stored and returned by getPathElements as is, without
   * copying, so later changes by the caller show through.
   */
  IPathElement[] _pathElements = null;

  public DupCodeJtestError( ErrorPosition position, String messageArg, IPathElement[] pathElements ) {
    super(position, messageArg);
    _pathElements = pathElements;
  }

  public DupCodeJtestError( int startLine, int startColumn, int endLine, int endColumn, String msg,
                            IPathElement[] pathElements ) {
    super(startLine, startColumn, endLine, endColumn, msg);
    _pathElements = pathElements;
  }

  @Override
  public boolean isDupCodeError() {
    return true;
  }

  @Override
  public IPathElement[] getPathElements() {
    return _pathElements;
  }
}
