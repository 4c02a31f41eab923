/*
 * Pairs a test id with a test case id and keys the executed-line maps of language elements.
 */
package com.ellelia.jtest.instrumentation.reporter.core.api;

public interface ITestCaseId {
    String getTestId();
    String getTestCaseId();
}
