/*
 * Marks the end of one case of a manual test as a MANUAL_TEST_CASE_END event. The case id is the
 * only field, because the event type comes from the class itself. The private no-argument
 * constructor is there for reflective creation.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.IManualTestCaseEndMarker;

/**
 * A test case of a manual test ends.
 */
public class ManualTestCaseEndMarker implements IManualTestCaseEndMarker
{
  private static final long serialVersionUID = 1L;

  private String _testCaseId;

  private ManualTestCaseEndMarker()
  {
  }

  public ManualTestCaseEndMarker( String testCaseId )
  {
    _testCaseId = testCaseId;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.MANUAL_TEST_CASE_END;
  }

  @Override
  public String getTestCaseId()
  {
    return _testCaseId;
  }
}
