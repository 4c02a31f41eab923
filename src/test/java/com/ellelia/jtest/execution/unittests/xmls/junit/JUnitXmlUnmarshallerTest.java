package com.ellelia.jtest.execution.unittests.xmls.junit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.TestResult;
import com.ellelia.jtest.execution.unittests.junit.autogen.Testsuite;
import com.ellelia.jtest.execution.unittests.xmls.definitions.ResultDetails;
import com.ellelia.jtest.execution.unittests.xmls.definitions.TestDefinitionFactory;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JUnit XML report model binds a Surefire report and the report forms that wrap suites: each test
 * case gets the outcome of its error, failure or skipped element, and times written with grouping
 * commas are read as numbers.
 */
class JUnitXmlUnmarshallerTest
{
  private static final File _PROJECT = new File("src/test/resources/unittests/project").getAbsoluteFile(); //$NON-NLS-1$

  @TempDir
  File _dir;

  @Test
  void surefireReportGivesOutcomeOfEachTestCase() throws Exception
  {
    List<Testsuite> suites = read(new File(_PROJECT, "target/surefire-reports/TEST-com.example.CalcTest.xml")).getSuites(); //$NON-NLS-1$

    assertEquals(1, suites.size());
    assertEquals("com.example.CalcTest", suites.get(0).getName()); //$NON-NLS-1$
    List<Testsuite.Testcase> cases = suites.get(0).getTestcase();
    assertEquals(5, cases.size());
    assertEquals(ResultDetails.Status.PASSED, TestDefinitionFactory.createDetails(cases.get(0)).getStatus());
    ResultDetails failed = TestDefinitionFactory.createDetails(cases.get(1));
    assertEquals(ResultDetails.Status.FAILURE, failed.getStatus());
    assertEquals("org.opentest4j.AssertionFailedError", failed.getDetails().getType()); //$NON-NLS-1$
    assertTrue(failed.getDetails().getValue().contains("at com.example.CalcTest.testSub(CalcTest.java:17)")); //$NON-NLS-1$
    assertEquals(0, new BigDecimal("1002.5").compareTo(failed.getTime())); //$NON-NLS-1$
    ResultDetails error = TestDefinitionFactory.createDetails(cases.get(2));
    assertEquals(ResultDetails.Status.ERROR, error.getStatus());
    assertEquals("/ by zero", error.getDetails().getMessage()); //$NON-NLS-1$
    assertEquals(ResultDetails.Status.SKIPPED, TestDefinitionFactory.createDetails(cases.get(3)).getStatus());
  }

  @Test
  void suitesOfTestsuitesAndTestrunRootsAreRead() throws Exception
  {
    String sCase = "<testcase name='t' classname='a.B'><failure message='m'>trace</failure></testcase>"; //$NON-NLS-1$
    JUnitXMLResult suites = read(write("all.xml", "<testsuites><testsuite name='a.B' package='a' id='0'>" + sCase //$NON-NLS-1$ //$NON-NLS-2$
      + "</testsuite><testsuite name='a.C' package='a' id='1'/></testsuites>")); //$NON-NLS-1$
    assertEquals(2, suites.getSuites().size());
    assertEquals(ResultDetails.Status.FAILURE, TestDefinitionFactory.createDetails(suites.getSuites().get(0).getTestcase().get(0)).getStatus());
    assertFalse(suites.isDeriviedFromEclipse());

    JUnitXMLResult run = read(write("run.xml", "<testrun><testsuite name='a.B'>" + sCase + "</testsuite></testrun>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    assertEquals("a.B", run.getSuites().get(0).getName()); //$NON-NLS-1$
    assertTrue(run.isDeriviedFromEclipse());
    // a test case without a time attribute reads as zero seconds
    assertEquals(0, BigDecimal.ZERO.compareTo(TestDefinitionFactory.createDetails(run.getSuites().get(0).getTestcase().get(0)).getTime()));
  }

  private File write(String sName, String sContent) throws Exception
  {
    File file = new File(_dir, sName);
    Files.write(file.toPath(), sContent.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private JUnitXMLResult read(File file) throws Exception
  {
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject(tree, "calc", file.getParentFile(), path -> "UTF-8", null, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
    return JUnitResultReader.JUnitXmlUnmarshaller.read(new TestResult(tree, project, project, file, "junit")); //$NON-NLS-1$
  }
}
