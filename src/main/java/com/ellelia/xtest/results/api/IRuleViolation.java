package com.ellelia.xtest.results.api;

/**
 * A violation of one rule of the test configuration.
 */
public interface IRuleViolation extends IViolation {

  String getRuleId();

  String getNamespace();
}
