package com.ellelia.xtest.coverage.api;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.coverage.api.results.ICoverageInfoBuilderFactory;

import java.net.URL;

/**
 * Holds the coverage data of a session: imported static coverage and the metrics built over it.
 */
public interface ICoverageSessionManager {

  void clear();

  ICoverageImportSummary importCoverage( URL coverageUrl, IProgressMonitor monitor );

  ICoverageMetricsProvider getMetricsProvider( String sCoverageType );

  ICoverageDataProvider getDataProvider( String sCoverageType );

  ICoverageInfoBuilderFactory getCoverageInfoBuilderFactory();
}
