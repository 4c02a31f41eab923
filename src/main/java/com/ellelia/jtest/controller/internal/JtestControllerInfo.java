/*
 * Identifies this controller by the fixed id "jtest" and the analyser display name, and exposes
 * one shared instance through the named controller-info interface.
 */
package com.ellelia.jtest.controller.internal;

import com.ellelia.jtest.core.AbstractJtestControllerInfo;
import com.ellelia.xtest.services.api.INamedControllerInfo;

public class JtestControllerInfo extends AbstractJtestControllerInfo {

  /**
   * Shared instance, typed as the interface, so callers rely only on its id and name.
   */
  public static final INamedControllerInfo INSTANCE = new JtestControllerInfo();

  public static final String JTEST_ANALYSER_NAME = "DTP Engine for Java";
  
  /**
   * Returns 'jtest'
   */
  @Override
  public String getId() {
    return "jtest";
  }
  
  /**
   * Returns 'DTP Engine for Java'
   */
  @Override
  public String getName() {
    return JTEST_ANALYSER_NAME;
  }
}
