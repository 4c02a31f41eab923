/*
 * Stores the cause, type name, stack elements and message of a reported exception once at
 * construction and hands each back unchanged.
 */
package com.ellelia.xtest.results.api;

/**
 * Holds the state of an {@link IThrowable}.
 */
public abstract class AbstractThrowable implements IThrowable {

  private final IThrowable _cause;

  private final String _sType;

  private final IPathElement[] _aElements;

  private final String _sMessage;

  protected AbstractThrowable( IThrowable cause, String sType, IPathElement[] aElements, String sMessage ) {
    _cause = cause;
    _sType = sType;
    _aElements = aElements;
    _sMessage = sMessage;
  }

  @Override
  public IThrowable getCause() {
    return _cause;
  }

  @Override
  public String getType() {
    return _sType;
  }

  @Override
  public String getMessage() {
    return _sMessage;
  }

  @Override
  public IPathElement[] getElements() {
    // The stored array itself is returned, so changes a caller makes to it show through every
    // later call.
    return _aElements;
  }
}
