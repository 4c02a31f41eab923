/*
 * A SUITE_BEGIN event naming the suite that starts by its id, kept exactly as passed. The type is
 * constant for the class and is not a field. The private constructor can only be reached
 * reflectively.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.ISuiteBeginMarker;

/**
 * A suite begins.
 */
public class SuiteBeginMarker implements ISuiteBeginMarker
{
  private static final long serialVersionUID = 1L;

  private String _suiteId;

  private SuiteBeginMarker()
  {
  }

  public SuiteBeginMarker( String suiteId )
  {
    _suiteId = suiteId;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.SUITE_BEGIN;
  }

  @Override
  public String getSuiteId()
  {
    return _suiteId;
  }
}
