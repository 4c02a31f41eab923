package com.ellelia.jtest.controller.internal.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellelia.jtest.controller.Controller;
import com.ellelia.jtest.controller.ServerModeController;
import com.ellelia.jtest.ide.IdePeerStandIn;
import com.ellelia.jtest.util.tests.TestFramework;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * Server mode as the activator creates it (<code>jtest.ide.local.port</code> set): the controller connects to the
 * IDE peer, runs each START_ANALYSIS with the properties sent before it and answers JOB_DONE with the run's own exit
 * code. The licence service is the refusing stand-in, so a full run answers 134.
 */
class ServerModeControllerTest {

  private static final String PORT_PROPERTY = "jtest.ide.local.port";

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

  @AfterEach
  void clearPort() {
    System.clearProperty(PORT_PROPERTY);
  }

  private Properties switches() {
    Properties properties = new Properties();
    properties.setProperty("jtest.installdir", new File("install").getAbsolutePath());
    properties.setProperty("jtest.workspace.dir", _workspace.toString());
    properties.setProperty("runtime.command_line", "test");
    properties.setProperty("jtest.configuration", "builtin://Recommended Rules");
    properties.setProperty("jtest.data", new File("src/test/resources/sample/sample.json").getAbsolutePath());
    return properties;
  }

  /** Runs the controller against the peer sending the commands; returns what the peer printed. */
  private List<String> serve(AtomicInteger notifications, String... asCommands) throws Exception {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try (IdePeerStandIn peer = new IdePeerStandIn(0)) {
      System.setProperty(PORT_PROPERTY, Integer.toString(peer.getPort()));
      Thread ide = new Thread(() -> {
        try {
          peer.talk(List.of(asCommands), new PrintStream(buffer, true, StandardCharsets.UTF_8));
        } catch (Exception exc) {
          exc.printStackTrace();
        }
      });
      ide.start();
      Controller controller = ControllerActivator.createController(switches());
      assertInstanceOf(ServerModeController.class, controller);
      controller.addObserver((observable, arg) -> notifications.incrementAndGet());
      controller.run();
      ide.join(30000);
    }
    List<String> answers = new ArrayList<>();
    for (String sLine : buffer.toString(StandardCharsets.UTF_8).split("\\R")) {
      if (!sLine.startsWith("connected: ")) {
        answers.add(sLine);
      }
    }
    return answers;
  }

  @Test
  void eachStartAnalysisIsAnsweredWithItsRunsExitCodeUntilShutdown() throws Exception {
    AtomicInteger notifications = new AtomicInteger();
    List<String> answers = serve(notifications,
        "START_ANALYSIS", "r1",
        "APPLY_PROPERTY", "jtest.machineid=true", "KEEP_ALIVE", "START_ANALYSIS", "r2",
        "START_ANALYSIS", "r3",
        "SHUTDOWN");
    assertEquals(List.of("< CONTROLLER_READY", "> START_ANALYSIS r1", "< JOB_DONE r1 134", "< CONTROLLER_READY",
        "> APPLY_PROPERTY jtest.machineid=true", "> KEEP_ALIVE", "> START_ANALYSIS r2", "< JOB_DONE r2 0",
        "< CONTROLLER_READY",
        // the property sent for r2 does not carry into r3
        "> START_ANALYSIS r3", "< JOB_DONE r3 134", "< CONTROLLER_READY",
        "> SHUTDOWN", "connection closed by the controller"), answers);
    // observers (the activator's framework stop) hear of the end once, not after each job
    assertEquals(1, notifications.get());
  }

  @Test
  void lostConnectionEndsTheControllerLikeShutdown() throws Exception {
    AtomicInteger notifications = new AtomicInteger();
    // the peer closes the connection after the answer to its only job
    List<String> answers = serve(notifications, "START_ANALYSIS", "r1");
    assertEquals(List.of("< CONTROLLER_READY", "> START_ANALYSIS r1", "< JOB_DONE r1 134", "< CONTROLLER_READY"),
        answers);
    assertEquals(1, notifications.get());
  }

  @Test
  void portOutsideTheUserRangeIsRefused() {
    System.setProperty(PORT_PROPERTY, "1023");
    IllegalArgumentException exc = assertThrows(IllegalArgumentException.class,
        () -> ControllerActivator.createController(switches()));
    assertEquals("Got invalid port number 1023 in property:jtest.ide.local.port", exc.getMessage());
  }
}
