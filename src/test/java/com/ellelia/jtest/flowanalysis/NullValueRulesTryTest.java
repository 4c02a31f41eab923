package com.ellelia.jtest.flowanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.jtest.flowanalyzer.rules.IRulesNames;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The null-value rules and the rule on readObject through the flow-analysis service behind its
 * licence check, on a sample whose correct methods give nothing (see FlowRulesTryTest.analyse).
 */
class NullValueRulesTryTest {

  @Test
  void nullValuesAreReportedWhereTheyAreDereferencedOrPassedAndCheckedValuesWhereTheyWereDereferenced() throws Exception {
    Properties tc = new Properties();
    tc.setProperty( IRulesNames.EXCEPT_NP, "true" );
    tc.setProperty( IRulesNames.PB_STRNULL, "true" );
    tc.setProperty( IRulesNames.PB_DEREF, "true" );
    assertEquals( List.of(
        // null on the path where the branch does not assign it
        "BD.EXCEPT.NP:14:The value of \"s\" may be null where it is dereferenced [10!, 11, 14*]",
        // null on the branch where the comparison says so
        "BD.EXCEPT.NP:21:The value of \"s\" may be null where it is dereferenced [18!, 19, 21*]",
        // null where the language's null-checking method says so
        "BD.EXCEPT.NP:76:The value of \"s\" may be null where it is dereferenced [73!, 74, 76*]",
        "BD.PB.DEREF:43:\"s\" is checked for null after it was dereferenced [42!, 43*]",
        // the string rule reports only null passed to a method that does not accept it
        "BD.PB.STRNULL:38:The value of \"suffix\" may be null where it is passed to \"endsWith\", which does not accept null [37!, 38*]" ),
        FlowRulesTryTest.analyse( tc, "p/NullValues.java" ) );
  }

  @Test
  void overridableMethodsCalledFromReadObjectBeforeTheDefaultFieldsAreRead() throws Exception {
    Properties tc = new Properties();
    tc.setProperty( IRulesNames.PB_VREADOBJ, "true" );
    assertEquals( List.of( "BD.PB.VREADOBJ:57:The overridable method \"setUp\" is called from readObject() [56!, 57*]" ),
        FlowRulesTryTest.analyse( tc, "p/NullValues.java" ) );
    // past the default fields' reading too, when the test configuration asks
    tc.setProperty( IRulesNames.PB_VREADOBJ + ".violateAfterInvokingDefaultReadObject", "true" );
    assertEquals( List.of( "BD.PB.VREADOBJ:57:The overridable method \"setUp\" is called from readObject() [56!, 57*]",
                           "BD.PB.VREADOBJ:60:The overridable method \"tidy\" is called from readObject() [56!, 57, 58, 59, 60*]" ),
        FlowRulesTryTest.analyse( tc, "p/NullValues.java" ) );
  }
}
