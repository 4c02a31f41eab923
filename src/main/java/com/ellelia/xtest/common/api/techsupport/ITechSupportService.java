package com.ellelia.xtest.common.api.techsupport;

import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

/**
 * Makes the tech support archive of a run.
 */
public interface ITechSupportService extends IParasoftService
{
  /**
   * Called at the start of a run: the items learn whether tech support is enabled.
   */
  void updateState();

  /**
   * Called at the end of a run: writes the archive when tech support is enabled.
   */
  void finalizeSupport();

  public interface Factory extends IParasoftServiceFactory<ITechSupportService, IParasoftServiceContext>
  {
  }
}
