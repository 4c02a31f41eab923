package com.ellelia.xtest.analyzers.api;

import com.ellelia.xtest.results.api.IResult;

/**
 * A result that tells how long an analyzer worked.
 */
public interface IAnalyzerStatisticsResult extends IResult {

  String getId();

  String getAnalysisType();

  long getTime();
}
