/*
 * Marks the start of one case of a manual test as a MANUAL_TEST_CASE_BEGIN event carrying that
 * case's id, stored as given. The event type is fixed by the class, so the id is the only field.
 * The private constructor exists for reflective creation.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.IManualTestCaseBeginMarker;

/**
 * A test case of a manual test begins.
 */
public class ManualTestCaseBeginMarker implements IManualTestCaseBeginMarker
{
  private static final long serialVersionUID = 1L;

  private String _testCaseId;

  private ManualTestCaseBeginMarker()
  {
  }

  public ManualTestCaseBeginMarker( String testCaseId )
  {
    _testCaseId = testCaseId;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.MANUAL_TEST_CASE_BEGIN;
  }

  @Override
  public String getTestCaseId()
  {
    return _testCaseId;
  }
}
