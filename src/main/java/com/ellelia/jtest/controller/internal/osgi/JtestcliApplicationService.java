package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.jtest.common.api.IJtestApplicationService;

/**
 * Returns the type of the IDE which executes Jtest Controller. This implementation is used while
 * Jtest is run in console mode.
 */
public class JtestcliApplicationService implements IJtestApplicationService {

  @Override
  public EIDEType getIDEType() {
    // In console mode no IDE type exists, so callers receive null.
    return null;
  }
}
