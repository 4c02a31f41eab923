package com.ellelia.xtest.testcases.api;

/**
 * A detail that an executed test case reported.
 */
public interface ITestCaseDetail {
}
