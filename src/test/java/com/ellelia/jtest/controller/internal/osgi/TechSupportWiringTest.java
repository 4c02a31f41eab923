package com.ellelia.jtest.controller.internal.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.configuration.internal.osgi.ConfigurationService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.util.tests.TestFramework;
import com.ellelia.xtest.common.api.techsupport.ITechSupportService;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * The tech-support service as the start registers it, over the context that the configuration service builds from
 * the switches before it stops at the refused licence (the context the controller finalizes tech support with);
 * the setup problems file is registered as the result reporter does behind the licence check.
 */
class TechSupportWiringTest {

  private static Framework _framework;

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

  /** Runs a context of the sample project through the service's updateState and finalizeSupport. */
  private List<String> runTechSupport(String... asKeysAndValues) throws Exception {
    Properties switches = new Properties();
    switches.setProperty("jtest.installdir", new File("install").getAbsolutePath());
    switches.setProperty("jtest.workspace.dir", _workspace.toString());
    switches.setProperty("runtime.command_line", "test");
    switches.setProperty("jtest.configuration", "builtin://Recommended Rules");
    switches.setProperty("jtest.data", new File("src/test/resources/sample/sample.json").getAbsolutePath());
    for (int i = 0; i < asKeysAndValues.length; i += 2) {
      switches.setProperty(asKeysAndValues[i], asKeysAndValues[i + 1]);
    }
    // the context the controller's visitor keeps when the run stops at the refused licence (134)
    IJtestApplicationContext[] aContext = new IJtestApplicationContext[1];
    ExitCodeException exc = assertThrows(ExitCodeException.class,
        () -> new ConfigurationService().createApplicationContext(switches, ctx -> aContext[0] = ctx));
    assertEquals(134, exc.getExitCode());
    IJtestApplicationContext context = aContext[0];
    Path setupProblems = Files.createTempFile(_workspace, "setup_problems_", ".txt");
    Files.writeString(setupProblems, "No JDK found\n");
    context.registerSetupProblemFile(setupProblems.toFile());

    ITechSupportService service = ServiceUtil.getService(ITechSupportService.class, context);
    service.updateState();
    service.finalizeSupport();
    ServiceUtil.dispose(context);

    List<String> names = new ArrayList<>();
    File[] aZips = _workspace.toFile().listFiles((dir, sName) -> sName.endsWith(".zip"));
    for (File zip : aZips) {
      try (ZipFile zipFile = new ZipFile(zip)) {
        zipFile.stream().forEach(entry -> names.add(zip.getName() + ":" + entry.getName()));
      }
    }
    return names;
  }

  @Test
  void enabledRunWritesOneZipWithTheItemsEntriesAndDropsTheTemporaryOnes() throws Exception {
    List<String> names = runTechSupport("techsupport.enabled", "true");
    String sZip = names.get(0).substring(0, names.get(0).indexOf(':') + 1);
    assertTrue(names.stream().allMatch(sName -> sName.startsWith(sZip)), names.toString());
    assertTrue(names.contains(sZip + "sample.json"), names.toString());
    assertTrue(names.contains(sZip + "settings.txt"), names.toString());
    assertTrue(names.contains(sZip + "jtestcli.jvm"), names.toString());
    assertTrue(names.contains(sZip + "setup_problems.txt"), names.toString());
    assertTrue(names.contains(sZip + "logs/xtest.log"), names.toString());
    // the setup problems file was temporary: packed, then deleted
    File[] aLeft = _workspace.toFile().listFiles((dir, sName) -> sName.startsWith("setup_problems_"));
    assertEquals(0, aLeft.length);
  }

  @Test
  void withoutTheSettingNoZipIsWritten() throws Exception {
    assertFalse(runTechSupport().iterator().hasNext());
  }
}
