package com.ellelia.jtest.flowanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellelia.jtest.flowanalyzer.rules.IRulesNames;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The security rules with their own violation detectors (arguments of dangerous calls, tainted
 * data in privileged blocks, serialized sensitive data) through the flow-analysis service, behind
 * its licence check: each reports its violations with their paths, and the correct methods of its
 * sample give none.
 */
class SecurityDataRulesTryTest {

  @Test
  void unvalidatedArgumentsOfDangerousMethodsAndConstructorsAreReported() throws Exception {
    Properties tc = new Properties();
    tc.setProperty( IRulesNames.SECURITY_EACM, "true" );
    tc.setProperty( IRulesNames.SECURITY_EACM + ".validatingMethods", "p.Eacm.isSafe(0)" );
    // without "elementsToFlag" only constructors are flagged
    assertEquals( List.of( "BD.SECURITY.EACM:29:The argument of constructor \"FileInputStream\" is not validated [29!*]" ),
                  FlowRulesTryTest.analyse( tc, "p/Eacm.java" ) );

    tc.setProperty( IRulesNames.SECURITY_EACM + ".elementsToFlag", "ALL" );
    // validated before the call: nothing (18); System.setProperty is a dangerous call the rule leaves alone (33)
    assertEquals( List.of( "BD.SECURITY.EACM:13:The argument of \"exec\" is not validated [13!*]",
                           "BD.SECURITY.EACM:24:Argument 2 of \"exec\" is not validated [24!*]",
                           "BD.SECURITY.EACM:29:The argument of constructor \"FileInputStream\" is not validated [29!*]" ),
                  FlowRulesTryTest.analyse( tc, "p/Eacm.java" ) );
  }

  @Test
  void aConstantArgumentKeepsTheNumbersOfTheArgumentsAfterIt() throws Exception {
    Properties tc = new Properties();
    tc.setProperty( IRulesNames.SECURITY_EACM, "true" );
    tc.setProperty( IRulesNames.SECURITY_EACM + ".elementsToFlag", "ALL" );
    assertEquals( List.of( "BD.SECURITY.EACM:8:Argument 2 of \"exec\" is not validated [8!*]" ),
                  FlowRulesTryTest.analyse( tc, "p/EacmLiteral.java" ) );
  }

  @Test
  void taintedDataInPrivilegedBlocksIsReported() throws Exception {
    Properties tc = new Properties();
    tc.setProperty( IRulesNames.SECURITY_PRIVIL, "true" );
    tc.setProperty( IRulesNames.SECURITY_PRIVIL + ".STREAMS", "true" );
    tc.setProperty( IRulesNames.SECURITY_PRIVIL + ".validatingMethods", "p.Privil.isKnown(0)" );
    // the object read from the stream reaches doPrivileged through a cast; validated (21) or own (25): nothing
    assertEquals( List.of( "BD.SECURITY.PRIVIL:15:Tainted data \"action\" is used in a privileged block [13!, 14, 15*]" ),
                  FlowRulesTryTest.analyse( tc, "p/Privil.java" ) );
  }

  @Test
  void sensitiveDataSerializedUnsignedOrUnsealedIsReported() throws Exception {
    Properties tc = new Properties();
    tc.setProperty( IRulesNames.SECURITY_SSSD, "true" );
    tc.setProperty( IRulesNames.SECURITY_SSSD + ".typesSensitive", "type=p.Secret" );
    tc.setProperty( IRulesNames.SECURITY_SSSD + ".userMethodsSensitive", "p.Sssd.password(return)" );
    tc.setProperty( IRulesNames.SECURITY_SSSD + ".environmentVariablesAndSystemPropertiesSensitive", "true" );
    // signed then sealed (39) and data of no sensitive source or type (43): nothing
    assertEquals( List.of( "BD.SECURITY.SSSD:22:\"s\" of a sensitive type is serialized without being signed and sealed [21!, 22*]",
                           "BD.SECURITY.SSSD:27:Sensitive data \"p\" is serialized without being signed [25!, 26, 27*]",
                           "BD.SECURITY.SSSD:32:Sensitive data \"signed\" is serialized without being sealed [30!, 31, 32*]",
                           "BD.SECURITY.SSSD:48:Sensitive data \"home\" is serialized without being signed [46!, 47, 48*]" ),
                  FlowRulesTryTest.analyse( tc, "p/Sssd.java" ) );
  }
}
