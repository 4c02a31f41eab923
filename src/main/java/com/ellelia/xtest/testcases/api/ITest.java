package com.ellelia.xtest.testcases.api;

/**
 * One test.
 */
public interface ITest extends ITestArtifact {
}
