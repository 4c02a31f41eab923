package com.ellelia.xtest.common.services;

import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A factory that makes one service per context and hands the same service out again for that
 * context while the context lives.
 */
public abstract class AbstractCachedServiceFactory<S, C extends IParasoftServiceContext>
  implements IParasoftServiceFactory<S, C>
{
  private final Map<C, S> _services = new WeakHashMap<C, S>();

  @Override
  public S getService( C context )
  {
    synchronized( _services ) {
      S service = _services.get( context );
      if( service == null ) {
        service = createService( context );
        if( service != null ) {
          _services.put( context, service );
        }
      }
      return service;
    }
  }

  /**
   * @return a new service for the context, or null when there is none for it
   */
  protected abstract S createService( C context );
}
