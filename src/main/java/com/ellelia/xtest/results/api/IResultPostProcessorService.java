package com.ellelia.xtest.results.api;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.results.api.attributes.IResultAttributes;
import com.ellelia.xtest.services.api.IParasoftService;

/**
 * Passes the results of a run through a processing step before they reach the reporters.
 */
public interface IResultPostProcessorService extends IParasoftService {

  String getName();

  Iterable<IResult> attachProcessor( Iterable<IResult> results, IResultsServiceContext context, IProgressMonitor monitor );

  /**
   * @return the attributes this processor adds to the given result, or null
   */
  IResultAttributes adapt( IAttributedResult result );
}
