package com.ellelia.xtest.coverage.api.results;

/**
 * What can be covered in an item: its coverable elements.
 */
public interface IStaticCoverageInfo extends ICoverageInfo {

  ICoverableElement getCoverableItem();

  ICoverableElement[] getCoverableElements();
}
