/*
 * Tests masking of settings values: values of keys naming a password, token or pass become
 * "*****", while other values and empty values stay as they are. In a command line, only the
 * values after sensitive options are masked. The Properties variant returns a copy, masks only the
 * keys its filter accepts, and leaves the source unchanged.
 */
package com.ellelia.jtest.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class SettingsValueObfuscatorTest
{
  private final SettingsValueObfuscator _obfuscator = SettingsValueObfuscator.create();

  @Test
  void masksValuesOfSensitiveKeysOnly()
  {
    assertEquals("*****", _obfuscator.obfuscateSensitiveValue("dtp.password", "s3cret"));
    assertEquals("*****", _obfuscator.obfuscateSensitiveValue("issue.tracking.apiToken", "abc"));
    assertEquals("*****", _obfuscator.obfuscateSensitiveValue("proxy.pass", "abc"));
    assertEquals("report.xml", _obfuscator.obfuscateSensitiveValue("report.location", "report.xml"));
    // An empty password stays empty instead of becoming "*****".
    assertEquals("", _obfuscator.obfuscateSensitiveValue("dtp.password", ""));
    // The key "jtest.bypass.enabled" contains "pass" but is not masked, so the key match is not a
    // plain substring test.
    assertEquals("true", _obfuscator.obfuscateSensitiveValue("jtest.bypass.enabled", "true"));
  }

  @Test
  void masksSensitivePartsOfCommandLine()
  {
    String sCommandLine = "jtestcli -config a.properties -property dtp.password=s3cret -encodepass \"my pwd\" -showdetails";
    // Only the value of dtp.password and the quoted argument of -encodepass are replaced, and the
    // quotes are replaced along with the value.
    assertEquals("jtestcli -config a.properties -property dtp.password=***** -encodepass ***** -showdetails",
        _obfuscator.obfuscateSensitiveValue("runtime.command_line", sCommandLine));
  }

  @Test
  void filterLimitsMaskedKeysAndSourceStaysUnchanged()
  {
    Properties properties = new Properties();
    properties.setProperty("dtp.password", "s3cret");
    properties.setProperty("runtime.command_line", "x -Ddtp.password=s3cret");
    Properties masked = _obfuscator.obfuscateSensitiveValues(properties, sKey -> sKey.equals("runtime.command_line"));
    assertEquals("s3cret", masked.getProperty("dtp.password"));
    assertEquals("x -Ddtp.password=*****", masked.getProperty("runtime.command_line"));
    assertEquals("x -Ddtp.password=s3cret", properties.getProperty("runtime.command_line"));
    assertEquals("*****", _obfuscator.obfuscateSensitiveValues(properties).getProperty("dtp.password"));
  }
}
