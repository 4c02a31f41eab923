/*
 * Wraps one JaCoCo execution data dump as a JACOCO_COVERAGE event. The byte array is stored and
 * returned as the same reference, so changes made through any holder of it show through. The
 * private constructor is there only for reflective creation.
 */
package com.ellelia.jtest.instrumentation.data.runtime.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.EventType;
import com.ellelia.jtest.instrumentation.data.runtime.api.IJacocoBinaryCoverage;

/**
 * A JaCoCo execution data dump.
 */
public class JacocoBinaryCoverage implements IJacocoBinaryCoverage
{
  private static final long serialVersionUID = 1L;

  private byte[] _binaryStream;

  private JacocoBinaryCoverage()
  {
  }

  public JacocoBinaryCoverage( byte[] binaryStream )
  {
    _binaryStream = binaryStream;
  }

  @Override
  public EventType getEventType()
  {
    return EventType.JACOCO_COVERAGE;
  }

  @Override
  public byte[] getBinaryStream()
  {
    return _binaryStream;
  }
}
