package com.ellelia.xtest.services.api;

/**
 * Tells the services provider on whose behalf a service is got, so that it can release what it
 * handed out when that context is disposed. Two callers are equal when they hold the same context.
 */
public final class ServiceCaller
{
  private final IParasoftServiceContext _context;

  public ServiceCaller(IParasoftServiceContext context)
  {
    _context = context;
  }

  /**
   * @return the context of the caller, may be null
   */
  public IParasoftServiceContext getContext()
  {
    return _context;
  }

  @Override
  public boolean equals(Object obj)
  {
    return (obj instanceof ServiceCaller) && (((ServiceCaller)obj)._context == _context);
  }

  @Override
  public int hashCode()
  {
    return System.identityHashCode(_context);
  }
}
