package com.ellelia.xtest.services.api;

/**
 * A service that holds resources until it is shut down.
 */
public interface IParasoftServiceWithShutdown extends IParasoftService
{
  /**
   * Releases what the service holds.
   */
  void shutdown();

  /**
   * Runs after every service has been shut down.
   */
  void postShutdown();
}
