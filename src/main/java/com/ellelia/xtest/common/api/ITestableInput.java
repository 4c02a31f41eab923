package com.ellelia.xtest.common.api;

/**
 * An element that the analyzers test: a file, a project, a class path entry.
 */
public interface ITestableInput
{
  /**
   * @return the display name of the input
   */
  String getName();
}
