package com.ellelia.xtest.coverage.api;

import com.ellelia.xtest.common.api.ILocationDescriptor;
import com.ellelia.xtest.coverage.api.results.IStaticCoverageInfo;

import java.util.List;

/**
 * Gives the stored coverage data of given locations.
 */
public interface ICoverageDataProvider {

  List<IStaticCoverageInfo> getStaticInfos( List<ILocationDescriptor> locations );
}
