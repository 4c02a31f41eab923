/*
 * A SUITE_END event carrying the id of the suite that ends, stored unchanged. Its type comes from
 * the class, and its private constructor exists for reflective creation.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.ISuiteEndMarker;

/**
 * A suite ends.
 */
public class SuiteEndMarker implements ISuiteEndMarker
{
  private static final long serialVersionUID = 1L;

  private String _suiteId;

  private SuiteEndMarker()
  {
  }

  public SuiteEndMarker( String suiteId )
  {
    _suiteId = suiteId;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.SUITE_END;
  }

  @Override
  public String getSuiteId()
  {
    return _suiteId;
  }
}
