package com.ellelia.jtest.runtime;

/**
 * The object that the agent puts into the coverage handler field of a JDK class. Instrumented classes
 * cannot see the runtime's classes from every class loader, so they call equals on it with
 * {class id, max line}; the coverage array is handed back in element 0 of that array.
 */
public final class CoverageHandler
{
  @Override
  public boolean equals( Object obj )
  {
    if (obj instanceof Object[]) {
      Object[] args = (Object[])obj;
      if (args.length == 2 && args[0] instanceof Integer && args[1] instanceof Integer) {
        args[0] = CoverageStorage.getCoverageArrayImpl((Integer)args[0], (Integer)args[1]);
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
