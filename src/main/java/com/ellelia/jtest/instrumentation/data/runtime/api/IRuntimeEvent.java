package com.ellelia.jtest.instrumentation.data.runtime.api;

import com.ellelia.jtest.instrumentation.data.api.ISerializableData;

/**
 * One event of a runtime data file.
 */
public interface IRuntimeEvent extends ISerializableData
{
  EventType getEventType();
}
