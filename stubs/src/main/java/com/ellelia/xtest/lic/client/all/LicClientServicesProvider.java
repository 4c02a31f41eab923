package com.ellelia.xtest.lic.client.all;

import com.ellelia.xtest.common.api.ISystemService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;
import com.ellelia.xtest.services.license.LicenseServiceStandIn;

/**
 * Stand-in for the services of the licence client library, whose licence server cannot be had here: the licence
 * service refuses every feature; the system service is the program's own one, looked up for the context.
 */
public class LicClientServicesProvider implements AutoCloseable {

  private final ILicenseService _licenseService = new LicenseServiceStandIn();

  public ISystemService getSystemService( IParasoftServiceContext context ) {
    ISystemService service = ServiceUtil.getService( ISystemService.class, context );
    if( service == null ) {
      throw new IllegalStateException( "No system service" ); //$NON-NLS-1$
    }
    return service;
  }

  public ILicenseService getLicenseService( IParasoftServiceContext context ) {
    return _licenseService;
  }

  @Override
  public void close() {
    // nothing is held
  }
}
