package com.ellelia.jtest.coverage.session;

import com.ellelia.xtest.coverage.api.ICoverageService;
import com.ellelia.xtest.coverage.api.ICoverageSessionManager;

/**
 * The coverage session of the run, shared by the coverage analyzers and the reporters.
 */
public class CoverageService
    implements ICoverageService
{
  private final CoverageSessionManager _sessionManager = new CoverageSessionManager();

  @Override
  public ICoverageSessionManager getSessionManager()
  {
    return _sessionManager;
  }
}
