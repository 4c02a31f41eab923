package com.ellelia.xtest.coverage.api;

import com.ellelia.xtest.common.api.ILocationInfo;

/**
 * A coverable that stands for one location (a class of a file).
 */
public interface ILocationCoverable extends ICoverable {

  ILocationInfo getLocationInfo();
}
