package com.ellelia.jtest.flowanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.jtest.flowanalyzer.rules.IRulesNames;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The rules of floating-point values from text and of classes loaded by an outside class loader,
 * through the flow-analysis service behind its licence check (see FlowRulesTryTest): each
 * violation with its path; the correct methods of the samples give none.
 */
class FloatAndSignedClassRulesTryTest {

  @Test
  void floatingPointValuesUsedWithoutTheirChecksAreReported() throws Exception {
    Properties tc = new Properties();
    tc.setProperty( IRulesNames.SECURITY_FPEXC, "true" );
    assertEquals( List.of(
        // checked for NaN only
        "BD.SECURITY.FPEXC:15:The floating-point value \"d\" may be Infinity or -Infinity and is used without a check [11!, 12, 15*]",
        // the constant text "NaN" through a variable (the text "1.5" gives nothing)
        "BD.SECURITY.FPEXC:42:The floating-point value \"d\" may be NaN or Infinity or -Infinity and is used without a check [41!, 42*]",
        "BD.SECURITY.FPEXC:7:The floating-point value \"d\" may be NaN or Infinity or -Infinity and is used without a check [6!, 7*]" ),
        FlowRulesTryTest.analyse( tc, "p/FpExc.java" ) );
  }

  @Test
  void classesOfAnOutsideLoaderUsedBeforeVerifyingAreReported() throws Exception {
    Properties tc = new Properties();
    tc.setProperty( IRulesNames.SECURITY_SIGCLASS, "true" );
    assertEquals( List.of(
        // the loader made at 10 is the cause; it and the loading at 11 are the important points
        "BD.SECURITY.SIGCLASS:12:\"c.newInstance\" uses a class that the class loader \"loader\" loaded before the signature of what it"
        + " read was verified [10!+, 11+, 12*]" ), FlowRulesTryTest.analyse( tc, "p/SigClass.java" ) );
  }
}
