package com.ellelia.xtest.services.api;

/**
 * Creates the service of type S for a context of type C. A service type publishes its factory as
 * its nested <code>Factory</code> interface; {@link ServiceUtil#getService(Class, IParasoftServiceContext)}
 * finds it there.
 */
public interface IParasoftServiceFactory<S, C extends IParasoftServiceContext>
{
  /**
   * @param context the context of the caller
   * @return the service for this context, or null when this factory has none for it
   */
  S getService(C context);
}
