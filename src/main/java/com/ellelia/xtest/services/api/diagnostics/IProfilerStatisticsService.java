package com.ellelia.xtest.services.api.diagnostics;

import com.ellelia.xtest.services.api.IParasoftService;

/**
 * The service that gathers the profiler's statistics; the controller waits for it to be
 * registered.
 */
public interface IProfilerStatisticsService extends IParasoftService
{
}
