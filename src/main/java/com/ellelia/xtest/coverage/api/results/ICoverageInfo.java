package com.ellelia.xtest.coverage.api.results;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.IResult;

/**
 * A coverage result of one testable input.
 */
public interface ICoverageInfo extends IResult {

  ITestableInput getInput();
}
