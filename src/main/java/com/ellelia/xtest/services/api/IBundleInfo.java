package com.ellelia.xtest.services.api;

/**
 * What the services provider knows about the bundle that holds a class.
 */
public interface IBundleInfo
{
  /**
   * @return the bundle version
   */
  String getVersion();
}
