/*
 * Locates where a test is defined by its input and its source range.
 */
package com.ellelia.xtest.testcases.api;

import com.ellelia.xtest.common.api.ISourceRange;
import com.ellelia.xtest.common.api.ITestableInput;

/**
 * Where a test is defined.
 */
public interface ITestLocation {

  ITestableInput getInput();

  ISourceRange getSourceRange();
}
