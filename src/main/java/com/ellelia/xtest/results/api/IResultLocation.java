package com.ellelia.xtest.results.api;

import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;

/**
 * The place of a result: a testable input and a source range in it.
 */
public interface IResultLocation {

  ITestableInput getTestableInput();

  ISourceRange getSourceRange();

  /**
   * @return the file of the testable input, or null when the input is no file
   */
  default File getFile() {
    ITestableInput input = getTestableInput();
    return input instanceof IFileTestableInput ? ((IFileTestableInput)input).getFileLocation() : null;
  }
}
