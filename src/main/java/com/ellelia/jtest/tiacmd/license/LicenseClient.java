/*
 * Queries the license services once, at construction, and keeps two answers for later calls:
 * whether the EULA is accepted and whether the license enables Change-Based-Testing. run()
 * configures the base runner, opens a services provider, asks the system and license services,
 * then closes the provider. The protected overrides hand the base runner the context, a Jtest
 * license definition provider and the telemetry settings.
 */
package com.ellelia.jtest.tiacmd.license;

import com.ellelia.jtest.common.license.JtestLicenseDefinitionProvider;
import com.ellelia.xtest.common.api.IConsoleServiceContext;
import com.ellelia.xtest.common.api.ISystemService;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.telemetry.ITelemetryConfiguration;
import com.ellelia.xtest.lic.client.all.AbstractLicClientRunner;
import com.ellelia.xtest.lic.client.all.LicClientServicesProvider;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.license.ILicenseDefinitionProvider;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.util.concurrent.locks.ReentrantLock;

public class LicenseClient extends AbstractLicClientRunner implements ILicenseClient{

  private final IConsoleServiceContext _context;
  private final ITelemetryConfiguration _telemetryConfiguration;

  private boolean _bEulaAccepted = false;
  private boolean _bCBTEnabled = false;;

  /**
   * Fields are assigned before run() because run() reads _context.
   */
  public LicenseClient(IConsoleServiceContext context, ITelemetryConfiguration telemetryConfiguration) {
    _context = context;
    _telemetryConfiguration = telemetryConfiguration;
    run();
  }

  @Override
  public boolean isEulaAccepted(){
    return _bEulaAccepted;
  }

  @Override
  public boolean isCBTEnabled(){
    return _bCBTEnabled;
  }
  
  /**
   * Static, so run() is serialized across all instances, not per object.
   */
  private static final ReentrantLock REENTRANT_LOCK = new ReentrantLock(); 

  public void run(){
    REENTRANT_LOCK.lock();
    try {
      configure();
      // Closes the provider after the checks, also when the catch below has handled a failure.
      try (LicClientServicesProvider servicesProvider = getLicClientServicesProvider()) {
        try {
          ISystemService systemService = servicesProvider.getSystemService(_context);
          // check for EULA accepted
          _bEulaAccepted = systemService.isEulaAccepted(null, _context.getConsole());
  
          // check for cbt support in license is enabled
          ILicenseService licenseService = servicesProvider.getLicenseService(_context);
          _bCBTEnabled = licenseService.isEnabled("Change-Based-Testing");
        } catch (Throwable thr) {
            // Failures, errors included, are logged as HIGH rather than thrown; a flag not yet
            // assigned keeps its false default.
            _context.getConsole().writeln("Services unavailable: " + thr.getMessage(), MessageSeverity.HIGH);
        }
      }
    }
    finally {
      REENTRANT_LOCK.unlock();
    }
  }

  @Override
  protected IParasoftServiceContext getContext() {
    return _context;
  }

  @Override
  protected ILicenseDefinitionProvider getLicenseDefinitionProvider() {
    return new JtestLicenseDefinitionProvider();
  }

  @Override
  protected ITelemetryConfiguration getTelemetryConfiguration() {
    return _telemetryConfiguration;
  }
}
