/*
 * Declares a report writer with calls to open a report for a controller, report single results
 * with a progress monitor, and close the report.
 */
package com.ellelia.xtest.results.api;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.services.api.IControllerInfo;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

/**
 * Writes the results of a run to a report.
 */
public interface IResultReporterService extends IParasoftService {

  String getId();

  void openReport( IControllerInfo controllerInfo );

  void reportResult( IResult result, IProgressMonitor monitor );

  void closeReport( IProgressMonitor monitor );

  /**
   * ServiceUtil finds this interface by its simple name Factory, so renaming it stops factory-made
   * reporters from being found.
   */
  interface Factory extends IParasoftServiceFactory<IResultReporterService, IParasoftServiceContext> {
  }
}
