package com.ellelia.xtest.coverage.api.results;

import com.ellelia.xtest.common.api.ITestableInput;

/**
 * Makes builders of coverage results, one a coverage type and input.
 */
public interface ICoverageInfoBuilderFactory {

  Object getBuilder( String sCoverageType, ITestableInput input );
}
