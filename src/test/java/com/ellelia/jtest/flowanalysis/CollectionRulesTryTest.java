package com.ellelia.jtest.flowanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.jtest.flowanalyzer.rules.IRulesNames;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The collection rules whose violation detector is the flow analyzer's own (JavaInefficientUsageRuleEnforcer),
 * through the flow-analysis service behind its licence check: each violation is reported with its
 * path, from the call that first took a set or an iterator from the collection to the use of the
 * collection; the correct methods of the sample give none.
 */
class CollectionRulesTryTest {

  @Test
  void collectionsUsedWithTheirOwnIteratedElementsAreReportedWithTheirPaths() throws Exception {
    Properties tc = new Properties();
    for( String sRule : new String[] { IRulesNames.OPT_INEFCOL, IRulesNames.OPT_INEFMAP, IRulesNames.OPT_INEFMAPRM } ) {
      tc.setProperty( sRule, "true" );
    }
    List<String> found = FlowRulesTryTest.analyse( tc, "p/Coll.java" );
    assertEquals( List.of(
        "BD.OPT.INEFCOL:56:An element of the collection \"l\" is removed through the collection while it is iterated: remove it through the iterator [54!, 55, 56*]",
        "BD.OPT.INEFMAP:13:The map \"m\" is searched for the value of a key taken from its own key set: iterate over its entries instead [12!, 13*]",
        // the calls on this take the second message pattern
        "BD.OPT.INEFMAP:66:This map is searched for the value of a key taken from its own key set: iterate over its entries instead [65!, 66*]",
        "BD.OPT.INEFMAPRM:39:An entry of the map \"m\" is removed by a key taken from iterating its key set: remove it through the iterator [35!, 36, 37, 38, 39*]" ), found );
  }
}
