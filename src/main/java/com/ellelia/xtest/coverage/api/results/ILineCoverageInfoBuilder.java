package com.ellelia.xtest.coverage.api.results;

import com.ellelia.xtest.testcases.api.TestCaseIdentifier;

import java.util.List;

/**
 * Builds the line coverage results of one input: coverable items with their lines, then the lines
 * that each test case covered.
 */
public interface ILineCoverageInfoBuilder {

  void startCoverableItem( String sName, String sId );

  void addCoverableLine( int iLine );

  void endCoverableItem();

  void addCoveredLines( TestCaseIdentifier testCase, List<Integer> lines );

  void addCoveredLines( TestCaseIdentifier testCase, String sItemId, List<Integer> lines );

  List<IStaticCoverageInfo> getStaticInfos();

  List<IDynamicCoverageInfo> getDynamicInfos();
}
