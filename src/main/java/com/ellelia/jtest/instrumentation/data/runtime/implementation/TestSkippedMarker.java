/*
 * A TEST_SKIPPED event carrying the id of the skipped test, stored as given. The id is the only
 * field, since the type comes from the class. The private no-argument constructor is there for
 * reflective creation.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestSkippedMarker;

/**
 * A test was skipped.
 */
public class TestSkippedMarker implements ITestSkippedMarker
{
  private static final long serialVersionUID = 1L;

  private String _testId;

  private TestSkippedMarker()
  {
  }

  public TestSkippedMarker( String testId )
  {
    _testId = testId;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.TEST_SKIPPED;
  }

  @Override
  public String getTestId()
  {
    return _testId;
  }
}
