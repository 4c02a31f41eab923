package com.ellelia.xtest.autoconf.client;

/**
 * Told which service the autoconf client chose for a service type that it waited for.
 */
public interface IServiceChoiceListener
{
  /**
   * @param serviceData the chosen service, or null when none was found in time
   */
  void serviceChosen( ClientServiceData serviceData );
}
