/*
 * Merges the executed lines of an element and all its reported descendants into one map keyed by
 * test case id. Each entry is then passed to the line coverage builder as a TestCaseIdentifier.
 * Elements pass the same shouldReport filter that CoverableItemBuilder uses when it builds the
 * coverable items. The helper calls this only after those items are built.
 */
package com.ellelia.jtest.coverage.reporter;

import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;
import com.ellelia.xtest.coverage.api.results.ILineCoverageInfoBuilder;
import com.ellelia.xtest.testcases.api.TestCaseIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CoveredItemBuilder {

  static void buildCoveredElements( final ILanguageElement coverableElement,
      final ILineCoverageInfoBuilder builder, final ICoveragePreferences configuration ) {
    new CoveredItemBuilder().buildCoveredElementsImpl( coverableElement, builder, configuration );
  }

  void buildCoveredElementsImpl( final ILanguageElement coverableElement, final ILineCoverageInfoBuilder builder,
      final ICoveragePreferences configuration ) {

    // Using one map per top-level element means lines from a class and its members under the same
    // test case id reach the builder in a single addCoveredLines call.
    Map<ITestCaseId, List<Integer>> coveredLines = new HashMap<ITestCaseId, List<Integer>>();
    buildCoveredElementsResursively( coverableElement, coveredLines, configuration );

    for( Map.Entry<ITestCaseId, List<Integer>> entry : coveredLines.entrySet()) {
      ITestCaseId testCaseId = entry.getKey();
      // Lines recorded under the "__default__parasoft__" id are reported with a null test case
      // name, keeping only the test id.
      if( testCaseId.getTestCaseId().equals( "__default__parasoft__" ) ) {
        builder.addCoveredLines( new TestCaseIdentifier( testCaseId.getTestId(), null, null ), entry.getValue() );
      } else {
        TestCaseIdentifier testCaseIdentifier = new TestCaseIdentifier( testCaseId.getTestId(), testCaseId.getTestCaseId(), null );
        builder.addCoveredLines( testCaseIdentifier, entry.getValue() );
      }
    }
  }

  /**
   * Merges executed lines of the element and its children into the given map.
   * 
   * @param coverableElement element whose executed lines are merged
   * @param coveredLines map of test case id to covered lines to merge into
   * @param configuration of coverage
   */
  protected void buildCoveredElementsResursively( final ILanguageElement coverableElement,
      final Map<ITestCaseId, List<Integer>> coveredLines, final ICoveragePreferences configuration ) {

    // Skipping here also drops all descendants, mirroring the subtree CoverableItemBuilder leaves
    // out.
    if( !CoverageReporter.shouldReport( coverableElement, configuration ) ) {
      return;
    }
    Map<ITestCaseId, List<Integer>> executedLinesFor = coverableElement.getExecutedLines();
    if( executedLinesFor != null ) {
      for( Map.Entry<ITestCaseId, List<Integer>> entryToMerge : executedLinesFor.entrySet()) {
        List<Integer> list = coveredLines.get( entryToMerge.getKey() );
        if( list == null ) {
          // The copy keeps the later addAll from changing the element's own list. For example,
          // class lines [3,4] and method lines [7,3] for one test give [3,4,7,3], so duplicates
          // are kept.
          coveredLines.put( entryToMerge.getKey(), new ArrayList<Integer>(entryToMerge.getValue()) );
        } else {
          list.addAll( entryToMerge.getValue() );
        }
      }
    }
    //recursion will fill coverable items from deep collections and store them to specified data structure
    for( ILanguageElement child : coverableElement.getChilds()) {
      buildCoveredElementsResursively( child, coveredLines, configuration );
    }
  }
}
