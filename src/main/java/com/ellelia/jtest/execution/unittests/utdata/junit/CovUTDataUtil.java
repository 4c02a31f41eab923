/*
 * Scores how much of a coverage suite's ancestor chain is matched, in order, by a report suite's
 * ancestor chain. It returns a pair whose first value is always 0 and whose second is the matched
 * share as a whole-number percentage.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.ellelia.jtest.common.Pair;
import com.ellelia.jtest.controller.api.utdata.ISuiteNode;

import java.util.HashMap;
import java.util.Map;

public class CovUTDataUtil {

    public static Pair<Long, Long> doesCoverageSuiteIdMatchReport(ISuiteNode coverageSuite, ISuiteNode reportSuite) {
        // Keyed by pure id, so two ancestors with the same pure id share one entry and count once.
        Map<String, Boolean> coverageMatchMap = new HashMap<>();

        //Pre-prass to populate initial data
        ISuiteNode coverageIterateNode = coverageSuite;
        while (coverageIterateNode != null) {
            coverageMatchMap.put(coverageIterateNode.getPureId(), false);
            coverageIterateNode = coverageIterateNode.getParentSuiteNode();
        }
        //Iterate while both Suites != null
        while (reportSuite != null && coverageSuite != null) {
            // The report chain advances only on a match while the coverage chain always advances,
            // so report ancestors must appear in the coverage chain in the same leaf-to-root order
            // to be counted.
            if (reportSuite.isEqualID(coverageSuite)) {
                coverageMatchMap.put(coverageSuite.getPureId(), true);
                reportSuite = reportSuite.getParentSuiteNode();
            }
            coverageSuite = coverageSuite.getParentSuiteNode();
        }

        long totalCoverage = 0;
        for (Boolean value : coverageMatchMap.values()) {
            if (value) {
                totalCoverage += 1;
            }
        }

        totalCoverage *= 100;

        if (totalCoverage == 0) {
            return new Pair<Long, Long>(0L, 0L);
        }

        // Integer division truncates: 2 of 3 entries matched gives 200 / 3 = 66.
        return new Pair<Long, Long>(0L, totalCoverage / coverageMatchMap.values().size());
    }
}
