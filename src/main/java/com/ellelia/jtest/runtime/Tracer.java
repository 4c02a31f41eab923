package com.ellelia.jtest.runtime;

/**
 * The object that the agent puts into the tracer field of a JDK class. Instrumented test classes call
 * equals on it with {event type id[, test id or test class id]} at the start of their test, before and
 * after methods; the event goes to the runtime data.
 */
public final class Tracer
{
  @Override
  public boolean equals( Object obj )
  {
    if (obj instanceof Object[]) {
      Object[] args = (Object[])obj;
      RuntimeData runtimeData = RuntimeData.getInstance();
      if (runtimeData != null && args.length > 0 && args[0] instanceof Integer) {
        runtimeData.traceEvent(((Integer)args[0]).intValue(), args.length > 1 ? args[1] : null);
        return true;
      }
    }
    return this == obj;
  }

  @Override
  public int hashCode()
  {
    return System.identityHashCode(this);
  }
}
