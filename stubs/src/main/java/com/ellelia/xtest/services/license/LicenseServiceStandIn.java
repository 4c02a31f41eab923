package com.ellelia.xtest.services.license;

import com.ellelia.xtest.services.api.license.ILicenseService;

/**
 * Stand-in for the licence service, whose licence server cannot be had here: it enables no feature and grants
 * no limit, so every licence check of the program refuses.
 */
public class LicenseServiceStandIn implements ILicenseService {

  @Override
  public boolean isEnabled( String sFeature ) {
    return false;
  }

  @Override
  public int getLimit( String sLimitFeature ) {
    return 0;
  }
}
