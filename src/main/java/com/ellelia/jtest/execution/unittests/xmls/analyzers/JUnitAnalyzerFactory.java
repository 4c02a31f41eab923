/*
 * Hands out one JUnitAnalyzer per most recent non-temporary context. It reuses that instance while
 * an equal context is passed and replaces it when another context arrives. Temporary contexts get
 * null and leave the cache unchanged.
 */
package com.ellelia.jtest.execution.unittests.xmls.analyzers;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.configuration.ITemporaryParasoftServiceContext;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

public class JUnitAnalyzerFactory implements IAnalyzerService.Factory
{
	private IAnalyzerService _INSTANCE      = null;
    private IParasoftServiceContext _latestContext = null;
    
    @Override
	public IAnalyzerService getService(IParasoftServiceContext context) {
		synchronized (this) {
			// On a first call with a null context both sides are null, so the cached null is
			// returned.
			if (Objects.equals(_latestContext,context)) {
				return _INSTANCE;
			}

			if (context instanceof ITemporaryParasoftServiceContext) {
				return null;
			}

			_latestContext = context;
			_INSTANCE = new JUnitAnalyzer((IJtestApplicationContext) context);
			return _INSTANCE;
		}
	}

}
