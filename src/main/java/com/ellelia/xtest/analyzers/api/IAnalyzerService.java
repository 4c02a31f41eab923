package com.ellelia.xtest.analyzers.api;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IResultsServiceContext;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

/**
 * An analyzer: it is asked whether the test configuration enables it, and then gives the results of
 * the inputs it is attached to.
 */
public interface IAnalyzerService extends IParasoftService {

  IAnalyzerInfo getAnalyzerInfo();

  boolean isEnabled( ITestConfigurationServiceContext context, IConsole console );

  Iterable<IResult> attachAnalyzer( Iterable<ITestableInput> inputs, IResultsServiceContext context, IProgressMonitor monitor );

  interface Factory extends IParasoftServiceFactory<IAnalyzerService, IParasoftServiceContext> {
  }
}
