/*
 * Calls the private static ContextCreator.simpleClasspathFile through reflection, with a context
 * built from jtest.project.* options, and checks the ExitCodeException that ends it: 0 once a data
 * JSON is written, 130 when the encoding is missing. Written files are read back with
 * DataElementsFactory to check the project name and source level. One OSGi framework, started
 * before all tests and stopped after them, serves every test.
 */
package com.ellelia.jtest.controller.internal.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellelia.jtest.configuration.data.DataElementsFactory;
import com.ellelia.jtest.configuration.internal.osgi.ConfigurationService;
import com.ellelia.jtest.controller.api.configuration.IDataElement;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.data.api.IProjectData;
import com.ellelia.jtest.data.impl.ProjectData;
import com.ellelia.jtest.util.tests.TestFramework;
import com.ellelia.xtest.common.console.StdoutConsoleService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * -project.* writes a classpath-project data JSON through the context service and ends the run with 0; it runs
 * after the licence check, so it is called directly.
 */
class ProjectFileTest {

  private static Framework _framework;

  @TempDir
  Path _dir;

  @BeforeAll
  static void startFramework() throws Exception {
    _framework = TestFramework.start(false);
  }

  @AfterAll
  static void stopFramework() throws Exception {
    TestFramework.stop(_framework);
  }

  /**
   * The install directory is added to the caller's options, and that same object is passed both to
   * the context and to the method.
   */
  private void writeProjectFile(Properties options) throws Exception {
    options.setProperty("jtest.installdir", new File("install").getAbsolutePath());
    IJtestApplicationContext context = new ConfigurationService().getConfiguration(options, new Properties(), null);
    Method method = Class.forName("com.ellelia.jtest.configuration.internal.osgi.ContextCreator")
        .getDeclaredMethod("simpleClasspathFile", IJtestApplicationContext.class, Properties.class,
            com.ellelia.xtest.common.api.console.IConsole.class);
    // The method is not public, so setAccessible is needed before invoking it.
    method.setAccessible(true);
    try {
      method.invoke(null, context, options, new StdoutConsoleService.StdoutConsole("test"));
    } catch (InvocationTargetException exc) {
      throw (Exception)exc.getCause();
    }
  }

  @Test
  void projectOptionsWriteADataJsonThatReadsBack() throws Exception {
    Path json = _dir.resolve("project.json");
    Properties options = new Properties();
    options.setProperty("jtest.project.location", new File("src/test/resources/sample/project").getAbsolutePath());
    options.setProperty("jtest.project.name", "sample2");
    options.setProperty("jtest.project.encoding", "UTF-8");
    options.setProperty("jtest.project.javahome", System.getProperty("java.home"));
    options.setProperty("jtest.project.sourcelevel", "17");
    options.setProperty("jtest.project.sourcepath",
        new File("src/test/resources/sample/project/src/main/java").getAbsolutePath());
    options.setProperty("jtest.project.jsonpath", json.toString());
    // A successful write still ends with ExitCodeException, with code 0.
    ExitCodeException exc = assertThrows(ExitCodeException.class, () -> writeProjectFile(options));
    assertEquals(0, exc.getExitCode());
    // Read back with the same factory that -data uses, so the file must parse as a
    // classpath_project element.
    List<IDataElement> projects = DataElementsFactory.makeDataElements(new String[] { json.toString() })
        .get("classpath_project");
    IProjectData project = projects.get(0).getModel(ProjectData.class);
    assertEquals("sample2", project.getName());
  }

  @Test
  void javaHomeWithoutReleaseFileLeavesAnEmptySourceLevelEmpty() throws Exception {
    // A fake Java home holding only jre/lib/rt.jar and no release file, with no source level
    // option given.
    Path lib = Files.createDirectories(_dir.resolve("jdk/jre/lib"));
    Files.createFile(lib.resolve("rt.jar"));
    Path json = _dir.resolve("project.json");
    Properties options = new Properties();
    options.setProperty("jtest.project.location", new File("src/test/resources/sample/project").getAbsolutePath());
    options.setProperty("jtest.project.encoding", "UTF-8");
    options.setProperty("jtest.project.javahome", _dir.resolve("jdk").toString());
    options.setProperty("jtest.project.jsonpath", json.toString());
    ExitCodeException exc = assertThrows(ExitCodeException.class, () -> writeProjectFile(options));
    assertEquals(0, exc.getExitCode());
    IProjectData project = DataElementsFactory.makeDataElements(new String[] { json.toString() })
        .get("classpath_project").get(0).getModel(ProjectData.class);
    // With no release file to read a version from, the compilation's source level stays the empty
    // string.
    assertEquals("", project.getCompilations().iterator().next().getSourcelevel());
  }

  @Test
  void projectLocationWithoutEncodingExits130() {
    Properties options = new Properties();
    options.setProperty("jtest.project.location", new File("src/test/resources/sample/project").getAbsolutePath());
    options.setProperty("jtest.project.javahome", System.getProperty("java.home"));
    ExitCodeException exc = assertThrows(ExitCodeException.class, () -> writeProjectFile(options));
    assertEquals(130, exc.getExitCode());
  }
}
