package com.ellelia.xtest.analyzers.api;

import com.ellelia.xtest.results.api.IResult;

/**
 * Describes an analyzer: its id, names, version and the types of analysis it does ("static",
 * "execution", "pre-analysis"). It is a result too: an analyzer may give it as its last result.
 */
public interface IAnalyzerInfo extends IResult {

  String getId();

  String getName();

  String getShortName();

  String getMessage();

  String getVersion();

  String[] getAnalysisTypes();
}
