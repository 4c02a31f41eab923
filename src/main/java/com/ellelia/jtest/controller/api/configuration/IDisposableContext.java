package com.ellelia.jtest.controller.api.configuration;

/**
 * A simple but useful interface for services that needs shutdown.
 */
public interface IDisposableContext {

  /**
   * Clean up service.
   */
  public void dispose();
}
