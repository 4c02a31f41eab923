/*
 * Hands out one shared analyzer attacher service, returning the cached instance while callers keep
 * passing an equal context and building and initializing a fresh one when the context changes.
 */
package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.jtest.controller.api.analyzers.IAnalyzerAttacherService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

public class AnalyzerAttacherServiceFactory implements IAnalyzerAttacherService.Factory{
	
	private  IAnalyzerAttacherService _INSTANCE = null;
	
	private final static Object _LOCK = new Object();
	
	private static  IParasoftServiceContext _latestContext = null;

	@Override
	public IAnalyzerAttacherService getService(IParasoftServiceContext context) {
		synchronized (_LOCK) {
			boolean isEquals = Objects.equals(_latestContext,context );
			if(isEquals && _INSTANCE != null) {
				return _INSTANCE;
			}
			// The context must be an IJtestApplicationContext or the cast throws
			// ClassCastException; a null context equals a null latest context.
			_INSTANCE = new AnalyzerAttacherServiceImpl((IJtestApplicationContext) context).init();
			_latestContext = context;
			return _INSTANCE;
		}
	}

}
