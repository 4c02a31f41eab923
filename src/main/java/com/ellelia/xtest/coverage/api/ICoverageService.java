package com.ellelia.xtest.coverage.api;

import com.ellelia.xtest.services.api.IParasoftService;

/**
 * Gives the coverage session of a run.
 */
public interface ICoverageService extends IParasoftService {

  ICoverageSessionManager getSessionManager();
}
