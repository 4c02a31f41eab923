package com.ellelia.jtest.instrumentation.data.runtime.api;

/**
 * A source line of a class that was executed; the class id is the one of the class's metadata.
 */
public interface ICoveredLine extends IRuntimeEvent
{
  long getClassId();

  int getLine();
}
