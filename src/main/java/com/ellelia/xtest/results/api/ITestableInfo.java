package com.ellelia.xtest.results.api;

import com.ellelia.xtest.common.api.ITestableInput;

/**
 * A result that carries information about one testable input.
 */
public interface ITestableInfo extends IResult {

  ITestableInput getTestableInput();
}
