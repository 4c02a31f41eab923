/*
 * A RUNTIME_TEST_INFO event holding one long class id, stored as given; the event type is returned
 * by the class rather than stored. The private no-argument constructor is there only for
 * reflective creation.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeTestInfo;

/**
 * The class id of the test class whose test began last.
 */
public class RuntimeTestInfo implements IRuntimeTestInfo
{
  private static final long serialVersionUID = 1L;

  private long _classId;

  private RuntimeTestInfo()
  {
  }

  public RuntimeTestInfo( long classId )
  {
    _classId = classId;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.RUNTIME_TEST_INFO;
  }

  @Override
  public long getClassId()
  {
    return _classId;
  }
}
