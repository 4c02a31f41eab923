package com.ellelia.xtest.results.api;

/**
 * A metric value computed for one item (a file, a class, a method ...).
 */
public interface IMetricsResult extends IResult {

  IResultLocation getResultLocation();
}
