/*
 * Starts the embedded OSGi framework and builds an application context from the built-in
 * recommended configuration and the sample data JSON. It then checks that a ContextController
 * rejects a null context with ContextServiceException and still builds the project tree when
 * initialize is called again with the real context. The framework is stopped after each test.
 */
package com.ellelia.jtest.context.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellelia.jtest.context.api.exceptions.ContextServiceException;
import com.ellelia.jtest.controller.Controller;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.util.tests.TestFramework;

import java.io.File;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.launch.Framework;

/**
 * The controller builds the context tree from the sample's data JSON, in the run's context as the controller makes it
 * behind the licence check.
 */
class ContextControllerTest {

  private Framework _framework;

  @AfterEach
  void uninstall() throws Exception {
    TestFramework.stop(_framework);
  }

  @Test
  void initializeAfterAFailedOneBuildsTheContext() throws Exception {
    Properties switches = new Properties();
    switches.setProperty("jtest.configuration", "builtin://Recommended Rules");
    switches.setProperty("jtest.data", new File("src/test/resources/sample/sample.json").getAbsolutePath());
    _framework = TestFramework.start(false);
    IJtestApplicationContext context = TestFramework.context(new Controller(new Properties()), switches, new Properties());
    ContextController controller = new ContextController();
    // The failed first call must leave the controller usable, since the second initialize below
    // has to succeed.
    assertThrows(ContextServiceException.class, () -> controller.initialize(null));
    controller.initialize(context);
    // The sample data holds one project, named "sample", so the key set holds just that name.
    assertEquals(Set.of("sample"), controller.getContext().getProjects().keySet());
    assertNotNull(controller.getClasspath());
  }
}
