/*
 * Extends testable info with an Integer count of preprocessed results.
 */
package com.ellelia.jtest.controller.api.analyzers;

import com.ellelia.xtest.results.api.ITestableInfo;

public interface IPreAnalyzerTestableInfo extends ITestableInfo {

  public Integer getPreprocessedResults();
}
