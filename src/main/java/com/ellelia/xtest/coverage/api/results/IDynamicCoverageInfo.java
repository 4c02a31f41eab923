package com.ellelia.xtest.coverage.api.results;

/**
 * What a test case covered in an item.
 */
public interface IDynamicCoverageInfo extends ICoverageInfo {
}
