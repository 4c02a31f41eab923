package com.ellelia.xtest.lic.client.all;

import com.ellelia.xtest.common.api.telemetry.ITelemetryConfiguration;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.license.ILicenseDefinitionProvider;

/**
 * Stand-in for the licence client library, whose licence server cannot be had here. A runner configures the
 * client for its context and then asks its services; the licence service of this stand-in refuses every feature
 * (see {@link LicClientServicesProvider}).
 */
public abstract class AbstractLicClientRunner {

  private IParasoftServiceContext _configuredContext;

  /**
   * Takes the context of the runner; the licence definition and telemetry are not needed without a server.
   */
  protected void configure() {
    _configuredContext = getContext();
  }

  /**
   * @return the services of the configured context; close it when done
   */
  protected LicClientServicesProvider getLicClientServicesProvider() {
    if( _configuredContext == null ) {
      throw new IllegalStateException( "The licence client is not configured" ); //$NON-NLS-1$
    }
    return new LicClientServicesProvider();
  }

  protected abstract IParasoftServiceContext getContext();

  protected abstract ILicenseDefinitionProvider getLicenseDefinitionProvider();

  protected abstract ITelemetryConfiguration getTelemetryConfiguration();
}
