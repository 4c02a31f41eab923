/*
 * Turns JUnit Platform callbacks into two outputs: begin, end and skip markers in the runtime
 * data, keyed by an id built from the test's class and method source, and JSON events through the
 * runtime's TestEventsWriter. At plan start the tree below the roots is written as one
 * START_TEST_PLAN event with nested children, which needs the plan kept in _testPlan until the
 * plan finishes. Each test start opens a new events file, so that test's finish or failure lands
 * after its start in that file. Only tests get markers; a container shows up in the events only
 * inside the plan tree or when it fails.
 */
package com.ellelia.jtest.runtime.junit5;

import com.ellelia.jtest.instrumentation.data.runtime.api.ETestingFrameworkID;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil;
import com.ellelia.jtest.runtime.RuntimeData;
import com.ellelia.jtest.runtime.TestEventsWriter;
import com.ellelia.jtest.runtime.TestEventsWriter.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.TestSource;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.TestPlan;

/**
 * The JUnit Platform listener of the runtime (registered as a TestExecutionListener service of the runtime
 * jar): it writes the test events of the run (listener "JUnit_5") and marks the start and end of each test
 * in the runtime data. It does nothing when no agent started the runtime.
 */
public class JtestTestExecutionListener implements TestExecutionListener
{
  private static final String _LISTENER = "JUnit_5"; //$NON-NLS-1$

  /**
   * Set when the plan starts and cleared when it finishes; planEvent reads it to find the children
   * of containers.
   */
  private TestPlan _testPlan = null;

  @Override
  public void testPlanExecutionStarted( TestPlan testPlan )
  {
    // Set before the events check and before planEvent runs below, since planEvent needs it to
    // recurse.
    _testPlan = testPlan;
    TestEventsWriter events = getEvents();
    if (events == null) {
      return;
    }
    List<Event> children = new ArrayList<Event>();
    // The roots themselves are not written; each child of a root becomes a top-level child
    // carrying its own subtree.
    for (TestIdentifier root : testPlan.getRoots()) {
      for (TestIdentifier child : testPlan.getChildren(root)) {
        children.add(planEvent(child));
      }
    }
    // The plan gets a file of its own instead of being appended after earlier events.
    events.newFile();
    events.write(new Event(TestEventsWriter.START_TEST_PLAN, _LISTENER).add("timestamp", System.currentTimeMillis()) //$NON-NLS-1$
        .children(children));
  }

  @Override
  public void testPlanExecutionFinished( TestPlan testPlan )
  {
    TestEventsWriter events = getEvents();
    if (events != null) {
      events.write(new Event(TestEventsWriter.FINISH_TEST_PLAN, _LISTENER).add("timestamp", System.currentTimeMillis())); //$NON-NLS-1$
    }
    _testPlan = null;
  }

  @Override
  public void executionStarted( TestIdentifier testIdentifier )
  {
    // Containers get no begin marker and no file of their own here; only leaf tests do.
    if (!testIdentifier.isTest()) {
      return;
    }
    RuntimeData runtimeData = RuntimeData.getInstance();
    if (runtimeData == null) {
      return;
    }
    runtimeData.testBegin(testId(testIdentifier), ETestingFrameworkID.JUNIT5);
    TestEventsWriter events = runtimeData.getTestEvents();
    if (events != null) {
      events.newFile();
      events.write(event(TestEventsWriter.START_TEST, testIdentifier));
    }
  }

  /**
   * A container is reported only when it failed (for example in a before-all method), as its class.
   */
  @Override
  public void executionFinished( TestIdentifier testIdentifier, TestExecutionResult testExecutionResult )
  {
    RuntimeData runtimeData = RuntimeData.getInstance();
    if (runtimeData == null) {
      return;
    }
    // A test always gets an end marker, whatever its status; a container goes no further unless it
    // failed, so a passing class writes nothing.
    boolean bFailed = testExecutionResult.getStatus() == TestExecutionResult.Status.FAILED;
    if (testIdentifier.isTest()) {
      runtimeData.testEnd(testId(testIdentifier));
    } else if (!bFailed) {
      return;
    }
    TestEventsWriter events = runtimeData.getTestEvents();
    if (events == null) {
      return;
    }
    // Checked before the failure case; an aborted test has already received its end marker above
    // and is written only as skipped.
    if (testExecutionResult.getStatus() == TestExecutionResult.Status.ABORTED) {
      // an assumption that did not hold: the test did not run
      events.write(event(TestEventsWriter.SKIPPED_TEST, testIdentifier));
    } else if (bFailed) {
      // When the result carries no throwable, failure adds nothing and the event has no
      // failureResult.
      events.write(event(TestEventsWriter.FAILURE_TEST, testIdentifier).failure(testExecutionResult.getThrowable().orElse(null)));
    } else {
      events.write(event(TestEventsWriter.FINISH_TEST, testIdentifier));
    }
  }

  @Override
  public void executionSkipped( TestIdentifier testIdentifier, String sReason )
  {
    RuntimeData runtimeData = RuntimeData.getInstance();
    // A skipped container writes neither a marker nor an event.
    if (runtimeData == null || !testIdentifier.isTest()) {
      return;
    }
    runtimeData.testSkipped(testId(testIdentifier));
    TestEventsWriter events = runtimeData.getTestEvents();
    if (events != null) {
      events.write(event(TestEventsWriter.SKIPPED_TEST, testIdentifier));
    }
  }

  private static TestEventsWriter getEvents()
  {
    RuntimeData runtimeData = RuntimeData.getInstance();
    return runtimeData == null ? null : runtimeData.getTestEvents();
  }

  private Event planEvent( TestIdentifier testIdentifier )
  {
    // Every node of the plan is written with kind START_TEST; only containers get a children list,
    // built by recursing through the stored plan.
    Event event = event(TestEventsWriter.START_TEST, testIdentifier);
    if (_testPlan != null && testIdentifier.isContainer()) {
      List<Event> children = new ArrayList<Event>();
      for (TestIdentifier child : _testPlan.getChildren(testIdentifier)) {
        children.add(planEvent(child));
      }
      event.children(children);
    }
    return event;
  }

  /**
   * Methods are named "method(fully.qualified.Class)", an invocation of a parameterized or repeated test
   * "method[n](fully.qualified.Class)", classes by their name, as the test-event reader expects.
   */
  private static Event event( String sKind, TestIdentifier testIdentifier )
  {
    Event event = new Event(sKind, _LISTENER);
    String sClassName = className(testIdentifier);
    String sMethodName = methodName(testIdentifier);
    String sReportingName = testIdentifier.getLegacyReportingName();
    event.add("className", sClassName); //$NON-NLS-1$
    if (sMethodName != null) {
      event.add("methodName", sMethodName); //$NON-NLS-1$
      // methodName returns non-null only for a MethodSource, so this get and cast hold here.
      String sParameterTypes = ((MethodSource)testIdentifier.getSource().get()).getMethodParameterTypes();
      if (sParameterTypes != null && !sParameterTypes.isEmpty()) {
        event.add("methodParameterType", sParameterTypes); //$NON-NLS-1$
      }
      // For a legacy name "add(int)[3]" in class a.B with method add, the suffix is "[3]" and the
      // name becomes "add[3](a.B)"; a name without a trailing bracketed part, such as "add(int)",
      // gives "add(a.B)". Requiring an index above zero keeps a name that starts with '[' whole.
      int invocation = sReportingName.lastIndexOf('[');
      String sInvocation = invocation > 0 && sReportingName.endsWith("]") ? sReportingName.substring(invocation) : ""; //$NON-NLS-1$ //$NON-NLS-2$
      sReportingName = sMethodName + sInvocation + "(" + sClassName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    } else if (sClassName != null) {
      // With neither a class nor a method source, the platform's legacy reporting name is kept.
      sReportingName = sClassName;
    }
    event.add("legacyReportingName", sReportingName); //$NON-NLS-1$
    // Absent for root identifiers, in which case Event.add leaves the key out.
    event.add("parentId", testIdentifier.getParentId().orElse(null)); //$NON-NLS-1$
    if (testIdentifier.isContainer()) {
      event.add("suite", true); //$NON-NLS-1$
    }
    if (testIdentifier.isTest()) {
      event.add("test", true); //$NON-NLS-1$
    }
    return event.add("timestamp", System.currentTimeMillis()); //$NON-NLS-1$
  }

  private static String testId( TestIdentifier testIdentifier )
  {
    // Built from class and method name only, so all invocations of one parameterized method pass
    // the same arguments here.
    return TestIdEncDecUtil.encode(null, null, className(testIdentifier), methodName(testIdentifier));
  }

  private static String className( TestIdentifier testIdentifier )
  {
    // Any other source, or none, yields null, which Event.add then leaves out of the event.
    TestSource source = testIdentifier.getSource().orElse(null);
    if (source instanceof MethodSource) {
      return ((MethodSource)source).getClassName();
    }
    if (source instanceof ClassSource) {
      return ((ClassSource)source).getClassName();
    }
    return null;
  }

  private static String methodName( TestIdentifier testIdentifier )
  {
    TestSource source = testIdentifier.getSource().orElse(null);
    return source instanceof MethodSource ? ((MethodSource)source).getMethodName() : null;
  }
}
