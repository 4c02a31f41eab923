package com.ellelia.jtest.runtime.junit4listeners;

import com.ellelia.jtest.instrumentation.core.util.NewInstrumentatorUtil;
import com.ellelia.jtest.instrumentation.data.runtime.api.ETestingFrameworkID;
import com.ellelia.jtest.instrumentation.util.TestIdEncDecUtil;
import com.ellelia.jtest.runtime.RuntimeData;
import com.ellelia.jtest.runtime.TestEventsWriter;
import com.ellelia.jtest.runtime.TestEventsWriter.Event;

import java.util.HashSet;
import java.util.Set;

import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * The JUnit 4 listener of the runtime. The agent makes every JUnit 4 runner remove and add one on the run
 * notifier it is given (all instances are equal, so there stays only one): it writes the test events of the
 * run (listener "JUnit_4") and marks the start and end of each test in the runtime data. It does nothing
 * when no agent started the runtime.
 */
public class JtestExecutionListener extends RunListener
{
  private static final String _LISTENER = "JUnit_4"; //$NON-NLS-1$

  /** Tests whose failure was written, so that their finish is not written as a pass. */
  private static final Set<Description> _hsNotPassed = new HashSet<Description>();

  @Override
  public void testStarted( Description description )
  {
    RuntimeData runtimeData = RuntimeData.getInstance();
    if (runtimeData == null) {
      return;
    }
    // with the old instrumentation the test method itself marks its start
    if (NewInstrumentatorUtil.isNewInstrumentatorEnabled()) {
      runtimeData.testBegin(testId(description), ETestingFrameworkID.JUNIT4);
    }
    TestEventsWriter events = runtimeData.getTestEvents();
    if (events != null) {
      events.newFile();
      events.write(event(TestEventsWriter.START_TEST, description));
    }
  }

  @Override
  public void testFinished( Description description )
  {
    RuntimeData runtimeData = RuntimeData.getInstance();
    if (runtimeData == null) {
      return;
    }
    runtimeData.testEnd(testId(description));
    boolean bPassed;
    synchronized (_hsNotPassed) {
      bPassed = !_hsNotPassed.remove(description);
    }
    TestEventsWriter events = runtimeData.getTestEvents();
    if (events != null && bPassed) {
      events.write(event(TestEventsWriter.FINISH_TEST, description));
    }
  }

  @Override
  public void testFailure( Failure failure )
  {
    notPassed(event(TestEventsWriter.FAILURE_TEST, failure.getDescription()).failure(failure.getException()),
        failure.getDescription());
  }

  @Override
  public void testAssumptionFailure( Failure failure )
  {
    notPassed(event(TestEventsWriter.ASSUMPTION_FAILURE_TEST, failure.getDescription()), failure.getDescription());
  }

  @Override
  public void testIgnored( Description description )
  {
    RuntimeData runtimeData = RuntimeData.getInstance();
    if (runtimeData == null) {
      return;
    }
    runtimeData.testSkipped(testId(description));
    TestEventsWriter events = runtimeData.getTestEvents();
    if (events != null) {
      events.write(event(TestEventsWriter.SKIPPED_TEST, description));
    }
  }

  private static void notPassed( Event event, Description description )
  {
    TestEventsWriter events = getEvents();
    if (events == null) {
      return;
    }
    if (description.isTest()) {
      synchronized (_hsNotPassed) {
        _hsNotPassed.add(description);
      }
    }
    events.write(event);
  }

  private static TestEventsWriter getEvents()
  {
    RuntimeData runtimeData = RuntimeData.getInstance();
    return runtimeData == null ? null : runtimeData.getTestEvents();
  }

  private static Event event( String sKind, Description description )
  {
    Event event = new Event(sKind, _LISTENER).add("className", description.getClassName()) //$NON-NLS-1$
        .add("methodName", description.getMethodName()) //$NON-NLS-1$
        .add("legacyReportingName", description.getDisplayName()) //$NON-NLS-1$
        .add("parentId", description.getMethodName() == null ? null : description.getClassName()); //$NON-NLS-1$
    if (description.isSuite()) {
      event.add("suite", true); //$NON-NLS-1$
    }
    if (description.isTest()) {
      event.add("test", true); //$NON-NLS-1$
    }
    return event.add("timestamp", System.currentTimeMillis()); //$NON-NLS-1$
  }

  private static String testId( Description description )
  {
    return TestIdEncDecUtil.encode(null, null, description.getClassName(), description.getMethodName());
  }

  /**
   * Any two listeners of the runtime are equal: a runner removes the one a runner before it added.
   */
  @Override
  public boolean equals( Object obj )
  {
    return obj instanceof JtestExecutionListener;
  }

  @Override
  public int hashCode()
  {
    return JtestExecutionListener.class.getName().hashCode();
  }
}
