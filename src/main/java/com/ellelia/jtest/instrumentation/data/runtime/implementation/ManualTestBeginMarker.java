/*
 * A MANUAL_TEST_BEGIN event carrying the id of the manual test that starts; the id is stored as
 * given, null included. The private no-argument constructor can only be reached reflectively, as
 * by a deserializer.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.IManualTestBeginMarker;

/**
 * A manual test begins.
 */
public class ManualTestBeginMarker implements IManualTestBeginMarker
{
  private static final long serialVersionUID = 1L;

  private String _testId;

  private ManualTestBeginMarker()
  {
  }

  public ManualTestBeginMarker( String testId )
  {
    _testId = testId;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.MANUAL_TEST_BEGIN;
  }

  @Override
  public String getTestId()
  {
    return _testId;
  }
}
