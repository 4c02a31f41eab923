package com.ellelia.xtest.testcases.api;

/**
 * A suite of tests.
 */
public interface ITestSuite extends ITestArtifact {

  ITestArtifact[] getTests();
}
