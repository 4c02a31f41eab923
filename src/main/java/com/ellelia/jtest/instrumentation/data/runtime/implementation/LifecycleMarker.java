package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;

/**
 * A before-method, before-class or after-class method of a test class begins (BEFORE_BEGIN,
 * AFTER_BEGIN, AFTER_CLASS_BEGIN); the event carries nothing but its type.
 */
public class LifecycleMarker implements IRuntimeEvent
{
  private static final long serialVersionUID = 1L;

  private EventType _eventType;

  private LifecycleMarker()
  {
  }

  public LifecycleMarker( EventType eventType )
  {
    _eventType = eventType;
  }

  @Override
  public EventType getEventType()
  {
    return _eventType;
  }
}
