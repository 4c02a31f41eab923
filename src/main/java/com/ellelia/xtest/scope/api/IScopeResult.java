package com.ellelia.xtest.scope.api;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.IResult;

/**
 * A result of the scope analyzer: one testable input that belongs to the scope of a run.
 */
public interface IScopeResult extends IResult {

  ITestableInput getInput();
}
