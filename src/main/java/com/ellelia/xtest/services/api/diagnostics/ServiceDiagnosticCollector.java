package com.ellelia.xtest.services.api.diagnostics;

import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Properties;

/**
 * Writes the settings and state of a diagnosable service to the log.
 */
public final class ServiceDiagnosticCollector
{
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(ServiceDiagnosticCollector.class);

  private ServiceDiagnosticCollector()
  {
  }

  /**
   * Logs what the service tells of its settings and state in this context; parts it does not tell
   * (null) are left out.
   */
  public static void collect(IDiagnosableService service, IParasoftServiceContext context)
  {
    String sServiceName = service.getClass().getName();
    Properties settings = service.getServiceSettings(context);
    if (settings != null) {
      _LOGGER.debug(sServiceName + " settings: " + settings); //$NON-NLS-1$
    }
    String sInfo = service.getDiagnosticInfo(context, IDiagnosableService.VerbosityLevel.NORMAL);
    if (sInfo != null) {
      _LOGGER.debug(sServiceName + " diagnostics: " + sInfo); //$NON-NLS-1$
    }
  }
}
