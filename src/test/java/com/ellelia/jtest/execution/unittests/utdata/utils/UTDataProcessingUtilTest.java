package com.ellelia.jtest.execution.unittests.utdata.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ellelia.jtest.common.basic.unittests.FailureState;
import com.ellelia.jtest.common.basic.unittests.TestEvent;
import com.ellelia.jtest.common.basic.unittests.TestEventKind;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The numbered files of a test-event folder become test events: each event carries the number of its
 * file, a test plan its tests as children, a failed test the state and stack trace of its failure.
 */
class UTDataProcessingUtilTest
{
  @Test
  void numberedEventFilesBecomeTestEvents()
  {
    File[] files = { new File("src/test/resources/unittests/project/target/jtest/utdata/1.json"), //$NON-NLS-1$
                     new File("src/test/resources/unittests/project/target/jtest/utdata/3.json") }; //$NON-NLS-1$

    List<TestEvent> events = UTDataProcessingUtil.collectTestEvents(files, new Gson());

    assertEquals(3, events.size());
    TestEvent plan = events.get(0);
    assertEquals(TestEventKind.START_TEST_PLAN, plan.getEventKind());
    assertEquals(1L, plan.getUniqueId());
    TestEvent suite = plan.getChildren().get(0);
    assertEquals(3, suite.getChildren().size());
    assertEquals("testAdd(com.example.CalcTest)", suite.getChildren().get(0).getLegacyReportingName()); //$NON-NLS-1$
    assertNull(suite.getChild(TestEventKind.LOCATION));
    TestEvent failed = events.get(2);
    assertEquals(TestEventKind.FAILURE_TEST, failed.getEventKind());
    assertEquals(3L, failed.getUniqueId());
    assertEquals(1050L, failed.getTimestamp());
    assertEquals(FailureState.ASSERTION_ERROR, failed.getFailureResult().getState());
    assertEquals("\tat com.example.CalcTest.testSub(CalcTest.java:17)", failed.getFailureResult().getStackTrace().split("\n")[2]); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Test
  void anEventFileHoldingOnlyANewlineAddsNoEventsAndStopsNoOther(@TempDir File dir) throws Exception
  {
    File empty = new File(dir, "2.json"); //$NON-NLS-1$
    Files.writeString(empty.toPath(), "\n"); //$NON-NLS-1$
    File[] files = { new File("src/test/resources/unittests/project/target/jtest/utdata/1.json"), empty }; //$NON-NLS-1$

    assertEquals(1, UTDataProcessingUtil.collectTestEvents(files, new Gson()).size());
  }
}
