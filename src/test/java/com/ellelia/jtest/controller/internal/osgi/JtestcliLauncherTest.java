/*
 * Checks that JtestcliLauncher.parseArgs turns command-line switches into jtest.* properties and
 * that ConfigurationService reads them back. The second test shows that an unknown switch, a
 * switch missing its value and a switch followed by another switch all throw
 * IllegalArgumentException.
 */
package com.ellelia.jtest.controller.internal.osgi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellelia.jtest.configuration.internal.osgi.ConfigurationService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The launcher's switches become the properties that EArgToProperty names.
 */
class JtestcliLauncherTest {

  @Test
  void switchesBecomeTheirPropertiesAsTheContextReadsThem() {
    // Switches are accepted with one or two dashes and in any case; -data's value is made
    // absolute, -show_details is stored as "true" but -listconfigs as an empty string.
    Properties properties = JtestcliLauncher.parseArgs(new String[] { "-config", "builtin://Unit Tests",
        "-data", "sample.json", "-Resource", "p/src/a,b.java", "--resource", "p/src/c/", "-show_details",
        "-fail", "false", "-listconfigs", "-property", "k=v" });
    assertEquals("builtin://Unit Tests", properties.getProperty("jtest.configuration"));
    assertEquals(new File("sample.json").getAbsolutePath(), properties.getProperty("jtest.data"));
    assertEquals("true", properties.getProperty("jtest.showdetails"));
    assertEquals("false", properties.getProperty("jtest.fail"));
    assertEquals("", properties.getProperty("jtest.listconfigs"));
    assertEquals("k=v", properties.getProperty("jtest.settings.property"));
    IJtestApplicationContext context = new ConfigurationService().getConfiguration(properties, new Properties(), null);
    // The two resource values are kept as one multi-part property, so the comma inside the first
    // path survives decoding.
    assertArrayEquals(new String[] { "p/src/a,b.java", "p/src/c/" },
        context.getDecodedMultiplePreference("jtest.resource"));
  }

  @Test
  void unknownSwitchOrMissingValueIsRefused() {
    assertThrows(IllegalArgumentException.class, () -> JtestcliLauncher.parseArgs(new String[] { "-nosuch" }));
    assertThrows(IllegalArgumentException.class, () -> JtestcliLauncher.parseArgs(new String[] { "-config" }));
    assertThrows(IllegalArgumentException.class,
        () -> JtestcliLauncher.parseArgs(new String[] { "-data", "-config", "x" }));
  }
}
