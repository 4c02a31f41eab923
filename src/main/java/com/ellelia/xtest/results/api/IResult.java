package com.ellelia.xtest.results.api;

/**
 * A result of an analysis: a violation, a metric, a setup problem, an executed test and the like.
 */
public interface IResult {

  String getMessage();
}
