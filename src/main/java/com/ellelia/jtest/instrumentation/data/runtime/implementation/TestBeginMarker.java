/*
 * A TEST_BEGIN event holding the test id and the testing framework id, both stored as given
 * without any check, null included. Unlike the other markers, it carries two fields. The event
 * type is fixed by the class, and the private no-argument constructor exists only for reflective
 * creation.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.ETestingFrameworkID;
import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestBeginMarker;

/**
 * A test begins.
 */
public class TestBeginMarker implements ITestBeginMarker
{
  private static final long serialVersionUID = 1L;

  private String _testId;
  private ETestingFrameworkID _frameworkID;

  private TestBeginMarker()
  {
  }

  public TestBeginMarker( String testId, ETestingFrameworkID frameworkID )
  {
    _testId = testId;
    _frameworkID = frameworkID;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.TEST_BEGIN;
  }

  @Override
  public String getTestId()
  {
    return _testId;
  }

  @Override
  public ETestingFrameworkID getTestingFrameworkID()
  {
    return _frameworkID;
  }
}
