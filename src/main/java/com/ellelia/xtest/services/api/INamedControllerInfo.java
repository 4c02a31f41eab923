package com.ellelia.xtest.services.api;

/**
 * A controller that also tells its name and version.
 */
public interface INamedControllerInfo extends IControllerInfo
{
  /**
   * @return the controller name (key)
   */
  String getName();

  /**
   * @return the user-friendly controller name
   */
  String getDisplayName();

  /**
   * @return the controller version
   */
  String getVersion();
}
