package com.ellelia.xtest.coverage.api;

import com.ellelia.xtest.results.api.IResult;

/**
 * What an import of coverage data gave.
 */
public interface ICoverageImportSummary {

  IResult getImportResult();
}
