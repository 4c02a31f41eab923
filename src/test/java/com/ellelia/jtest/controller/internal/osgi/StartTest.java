/*
 * Tests the start path as the launcher wires it. One embedded framework is shared by every test,
 * and each test builds its own switches over a fresh temporary workspace. The `run` helper drives
 * `ConfigurationService.createApplicationContext` while capturing standard output, and turns the
 * `ExitCodeException` that ends the run into an exit-code string. Steps that only run after the
 * refused licence are reached through `getConfiguration` and the reflective
 * `callBehindLicenceCheck` helper instead.
 */
package com.ellelia.jtest.controller.internal.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.configuration.internal.osgi.ConfigurationService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.flowanalyzer.internal.osgi.FlowAnalysisService;
import com.ellelia.jtest.util.tests.TestFramework;
import com.ellelia.xtest.common.console.StdoutConsoleService;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * The start as the launcher wires it: an embedded framework with the services of {@link JtestServices}, the
 * services provider over its registry, and the configuration service building the run's context from the
 * switches. The licence service is the refusing stand-in, so a run from the start ends at 134; what runs after
 * the licence check is called directly.
 */
class StartTest {

  /**
   * Started once before all tests with `TestFramework.start(false)` and stopped once after them,
   * so every test runs against the same service registry.
   */
  private static Framework _framework;

  /**
   * JUnit gives each test a new directory, which serves as the workspace and holds the settings
   * files some tests write.
   */
  @TempDir
  Path _workspace;

  @BeforeAll
  static void startFramework() throws Exception {
    _framework = TestFramework.start(false);
  }

  @AfterAll
  static void stopFramework() throws Exception {
    TestFramework.stop(_framework);
  }

  /**
   * Sets the three base switches, then applies the arguments as key/value pairs, so an odd count
   * makes `i + 1` run past the array; a pair with a base key replaces that base value.
   */
  private Properties switches(String... asKeysAndValues) {
    Properties properties = new Properties();
    properties.setProperty("jtest.installdir", new File("install").getAbsolutePath());
    properties.setProperty("jtest.workspace.dir", _workspace.toString());
    properties.setProperty("runtime.command_line", "test");
    for (int i = 0; i < asKeysAndValues.length; i += 2) {
      properties.setProperty(asKeysAndValues[i], asKeysAndValues[i + 1]);
    }
    return properties;
  }

  /** Runs the context creation from the start, returning what the console printed and the exit code. */
  private static String[] run(Properties switches) {
    // The original stream is kept so the finally block can restore it even when creation throws
    // something other than `ExitCodeException`.
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush is on, so everything printed is already in the buffer when it is read after the
    // call.
    System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
    int iExitCode;
    try {
      new ConfigurationService().createApplicationContext(switches);
      // `-1` marks a creation that returned normally instead of ending with an exit code.
      iExitCode = -1;
    } catch (ExitCodeException exc) {
      iExitCode = exc.getExitCode();
      // The reason goes into the same captured buffer, so it appears in the assertion messages
      // that pass `result[0]`.
      if (exc.isReason()) {
        System.out.println(exc.getReason());
      }
    } finally {
      System.setOut(out);
    }
    return new String[] { buffer.toString(StandardCharsets.UTF_8), Integer.toString(iExitCode) };
  }

  @Test
  void machineIdPrintsThisMachinesIdAndExitsZero() {
    String[] result = run(switches("jtest.machineid", "true"));
    assertEquals("0", result[1]);
    // The expected ID is computed in this JVM, so the check holds on any machine.
    assertTrue(result[0].contains("Machine ID: " + SystemService.computeMachineId()), result[0]);
  }

  @Test
  void configAndDataRunEndsAtTheRefusedLicence() {
    String[] result = run(switches("jtest.configuration", "builtin://Recommended Rules",
        "jtest.data", new File("src/test/resources/sample/sample.json").getAbsolutePath()));
    assertEquals("134", result[1], result[0]);
  }

  @Test
  void unacceptedLicenceAgreementExits133() throws Exception {
    Path settings = _workspace.resolve("eula.properties");
    // Machine ID alone exits 0, so an expected 133 shows the refused agreement ends the run before
    // the machine ID step.
    Files.writeString(settings, "jtest.eula.accepted=false\n");
    String[] result = run(switches("jtest.settings", settings.toString(), "jtest.machineid", "true"));
    assertEquals("133", result[1], result[0]);
  }

  @Test
  void showSettingsTellsWhereEachSettingCameFrom() throws Exception {
    Path settings = _workspace.resolve("my.properties");
    Files.writeString(settings, "console.verbosity.level=high\n");
    String[] result = run(switches("jtest.showsettings", "true", "jtest.settings", settings.toString(),
        "jtest.machineid", "true"));
    // The installation's own properties file is expected as the first settings source, ahead of
    // the user's file.
    String sEtc = new File("install/etc/jtestcli.properties").getAbsolutePath();
    int iEtc = result[0].indexOf("# from: " + sEtc);
    int iMine = result[0].indexOf("# from: " + settings);
    // Both `# from:` headers must be present, with the installation header first.
    assertTrue(iEtc >= 0 && iMine > iEtc, result[0]);
    // The accepted-agreement line must fall inside the installation section, before the user
    // file's header.
    assertTrue(result[0].indexOf("jtest.eula.accepted=true", iEtc) < iMine, result[0]);
    // The user's verbosity setting must be printed after its own file's header.
    assertTrue(result[0].indexOf("console.verbosity.level=high", iMine) > iMine, result[0]);
  }

  @Test
  void encodePassPrintsTheEncryptedPasswordAndExitsZero() {
    // -encodepass is done in a finally block, so it ends the run even after the licence refusal
    String[] result = run(switches("jtest.encodepass", "s3cret"));
    assertEquals("0", result[1], result[0]);
    assertTrue(result[0].contains("Encrypted password: {aes}"), result[0]);
    // The plain password must never be echoed into the output.
    assertFalse(result[0].contains("s3cret"), result[0]);
  }

  @Test
  void emptyPasswordToEncodeExits130() {
    // A password made only of a space is treated as empty and exits 130.
    String[] result = run(switches("jtest.encodepass", " "));
    assertEquals("130", result[1], result[0]);
  }

  @Test
  void listConfigsListsTheBuiltInConfigurationsMatchingTheFilter() throws Exception {
    Properties settings = switches("jtest.listconfigs", "unit*");
    // `getConfiguration` builds the context without the licence check, so the listing step can be
    // called directly on it.
    IJtestApplicationContext context = new ConfigurationService().getConfiguration(settings, new Properties(), null);
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
    ExitCodeException exc;
    try {
      // Listing ends by throwing `ExitCodeException` even when it succeeds, which is why the call
      // is wrapped in `assertThrows` and the code is checked as 0.
      exc = assertThrows(ExitCodeException.class, () -> callBehindLicenceCheck("listConfigsIfRequested", context,
          new StdoutConsoleService.StdoutConsole("test")));
    } finally {
      System.setOut(out);
    }
    String sOutput = buffer.toString(StandardCharsets.UTF_8);
    assertEquals(0, exc.getExitCode());
    // The `unit*` filter matches three built-in configurations, and Recommended Rules is not among
    // them.
    assertTrue(sOutput.contains("Available test configurations: 3"), sOutput);
    assertTrue(sOutput.contains("builtin://Unit Tests"), sOutput);
    assertFalse(sOutput.contains("builtin://Recommended Rules"), sOutput);
  }

  /** Calls a step of the context creation that runs after the licence check. */
  @Test
  void theFlowAnalysisRulesAreDescribedFromTheirFileInTheInstallation() {
    List<String> ids = new ArrayList<>();
    // Rules are requested under the flow analyzer's ID, so the listed IDs come from that
    // analyzer's rule description.
    for (IRuleDescription rule : ServiceUtil.getService(IRulesService.class).getRules(FlowAnalysisService._ANALYZER_INFO.getId())) {
      ids.add(rule.getRuleId());
    }
    assertTrue(ids.contains("BD.SECURITY.REMTMP"), ids.toString());
  }

  private static void callBehindLicenceCheck(String sMethod, Object... args) throws Exception {
    // `ContextCreator` is looked up by name, and `setAccessible` keeps access modifiers from
    // blocking the factory and step calls.
    Class<?> creatorClass = Class.forName("com.ellelia.jtest.configuration.internal.osgi.ContextCreator");
    Method factory = creatorClass.getDeclaredMethod("newInstance", Properties.class,
        Class.forName("com.ellelia.jtest.controller.api.configuration.IConfigurationService$IVisitor"));
    factory.setAccessible(true);
    // The static factory is called with no receiver, empty properties and a null visitor.
    Object creator = factory.invoke(null, new Properties(), null);
    // Methods are matched only by name and parameter count, so the first declared method that fits
    // is invoked.
    for (Method method : creatorClass.getDeclaredMethods()) {
      if (method.getName().equals(sMethod) && method.getParameterCount() == args.length) {
        method.setAccessible(true);
        try {
          method.invoke(creator, args);
        } catch (InvocationTargetException exc) {
          // Unwrapping lets callers such as `assertThrows` see the step's own exception; a cause
          // that is not an `Exception` stays wrapped.
          if (exc.getCause() instanceof Exception) {
            throw (Exception)exc.getCause();
          }
          throw exc;
        }
        return;
      }
    }
    throw new NoSuchMethodException(sMethod);
  }
}
