package com.ellelia.jtest.core;

import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.services.api.INamedControllerInfo;

/**
 * Basic information about Jtest controller.
 */
public abstract class AbstractJtestControllerInfo implements INamedControllerInfo {

  //----------------------------------------------------------------------------------------------
  //  Variables
  //----------------------------------------------------------------------------------------------

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(AbstractJtestControllerInfo.class);

  /** User-friendly product name. */
  public static final String JTEST_DISPLAY_NAME = "Jtest";

  //----------------------------------------------------------------------------------------------
  //  Implements INamedControllerInfo
  //----------------------------------------------------------------------------------------------

  /**
   * Gets the controller name (key).
   * @return Jtest controller name (key).
   */
  @Override
  abstract public String getName();

  /**
   * Gets the controller ID.
   * @return Controller ID.
   */
  @Override
  abstract public String getId();

  /**
   * Gets the user-friendly controller name.
   * @return Jtest.
   */
  @Override
  public String getDisplayName() {
    // Every subclass reports this same display name, whatever key getName returns, unless it
    // overrides this method.
    return JTEST_DISPLAY_NAME;
  }

  /**
   * @see com.ellelia.xtest.services.api.INamedControllerInfo#getVersion()
   */
  @Override
  public String getVersion() {
    // The version comes from the shared cached lookup in CoreHelper, so controllers and the
    // telemetry configuration always report one value.
    return CoreHelper.getVersion();
  }

}
