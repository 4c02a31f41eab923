package com.ellelia.xtest.results.api;

/**
 * An exception reported by an executed test: its type, message, stack elements and cause.
 */
public interface IThrowable {

  IThrowable getCause();

  String getType();

  String getMessage();

  IPathElement[] getElements();
}
