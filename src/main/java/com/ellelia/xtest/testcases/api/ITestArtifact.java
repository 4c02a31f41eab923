package com.ellelia.xtest.testcases.api;

/**
 * A test or a test suite.
 */
public interface ITestArtifact {

  String getId();

  String getName();

  String getAuthor();

  ITestLocation getTestLocation();

  ITestSuite getParentSuite();
}
