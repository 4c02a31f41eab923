/*
 * Supplies the unit-test-data-to-coverage service, reusing the last UTDataTestIdService while
 * callers pass an equal context and creating a new one when the context changes.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.ellelia.jtest.controller.api.utdata.IUTDataToCoverageService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

public class UTDataToCoverageFactory implements IUTDataToCoverageService.Factory {

  private IUTDataToCoverageService _INSTANCE;
  static private final Object _LOCK = new Object();
  static private IParasoftServiceContext _latestContext = null;

  @Override
  public IUTDataToCoverageService getService(IParasoftServiceContext context) {
    synchronized (_LOCK) {
      // Any different context replaces the cached service.
      if (context.equals(_latestContext) && _INSTANCE != null) {
        return _INSTANCE;
      }
      _INSTANCE = new UTDataTestIdService(context);
      _latestContext = context;
      return _INSTANCE;
    }
  }

}
