/*
 * Records that one source line of a class ran, as a COVERED_LINE event holding the class id and
 * the line number. The event type comes from the class, not from a field. The private no-argument
 * constructor can only be reached reflectively, for example by a deserializer.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.ICoveredLine;

/**
 * A covered line.
 */
public class CoveredLine implements ICoveredLine
{
  private static final long serialVersionUID = 1L;

  private long _classId;
  private int _line;

  private CoveredLine()
  {
  }

  public CoveredLine( long classId, int line )
  {
    _classId = classId;
    _line = line;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.COVERED_LINE;
  }

  @Override
  public long getClassId()
  {
    return _classId;
  }

  @Override
  public int getLine()
  {
    return _line;
  }
}
