package com.ellelia.xtest.results.api;

/**
 * A failure of an executed unit test.
 */
public interface IUnitTestViolation extends IExecutionViolation {
}
