package com.ellelia.xtest.services.api;

/**
 * Identifies the controller that runs the analysis.
 */
public interface IControllerInfo
{
  /**
   * @return the controller id
   */
  String getId();
}
