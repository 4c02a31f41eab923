package com.ellelia.xtest.services.api.diagnostics;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Properties;

/**
 * A service that can describe its settings and state for diagnostics.
 */
public interface IDiagnosableService
{
  /**
   * How much a service tells in {@link IDiagnosableService#getDiagnosticInfo}.
   */
  enum VerbosityLevel
  {
    NORMAL
  }

  /**
   * @return the settings the service uses in this context, or null
   */
  Properties getServiceSettings(IParasoftServiceContext context);

  /**
   * @return a description of the service's state, or null
   */
  String getDiagnosticInfo(IParasoftServiceContext context, VerbosityLevel verbosityLevel);
}
