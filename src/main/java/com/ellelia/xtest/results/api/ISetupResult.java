package com.ellelia.xtest.results.api;

/**
 * A problem of the setup of a run (configuration, licence, compilation ...).
 */
public interface ISetupResult extends IResult {

  /**
   * @return the kind of the problem; results of one kind can be merged
   */
  String getType();

  int getSeverity();

  /**
   * @return the lines describing the problem
   */
  String[] getErrors();
}
