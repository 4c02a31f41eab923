package com.ellelia.xtest.analyzers.api;

/**
 * Describes an analyzer: its id, names, version and the types of analysis it does ("static",
 * "execution", "pre-analysis").
 */
public interface IAnalyzerInfo {

  String getId();

  String getName();

  String getShortName();

  String getMessage();

  String getVersion();

  String[] getAnalysisTypes();
}
