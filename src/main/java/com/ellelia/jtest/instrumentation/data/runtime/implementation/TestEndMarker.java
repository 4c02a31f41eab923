/*
 * A TEST_END event carrying the id of the test that ends, stored unchanged. The type is returned
 * by the class rather than kept in a field, and the private constructor is there for reflective
 * creation.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.ITestEndMarker;

/**
 * A test ends.
 */
public class TestEndMarker implements ITestEndMarker
{
  private static final long serialVersionUID = 1L;

  private String _testId;

  private TestEndMarker()
  {
  }

  public TestEndMarker( String testId )
  {
    _testId = testId;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.TEST_END;
  }

  @Override
  public String getTestId()
  {
    return _testId;
  }
}
