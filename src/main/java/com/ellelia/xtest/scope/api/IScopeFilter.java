/*
 * Declares a service that receives the testable inputs of a run, together with the service context
 * and a progress monitor, and returns the inputs that remain.
 */
package com.ellelia.xtest.scope.api;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * Narrows the testable inputs of a run.
 */
public interface IScopeFilter extends IParasoftService {

  Iterable<ITestableInput> attachFilter( Iterable<ITestableInput> inputs, IParasoftServiceContext context, IProgressMonitor monitor );
}
