package com.ellelia.xtest.services.api.license;

import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * A service that works only when the licence allows it.
 */
public interface IParasoftLicensedService extends IParasoftService
{
  boolean isLicenseEnabled(IParasoftServiceContext context);
}
