package com.ellelia.jtest.standards.dupcode;

import com.ellelia.xtest.dupcode.api.IDupCodeService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

public class JtestDupCodeServiceFactory implements IDupCodeService.Factory
{
	/**
	 * @see com.ellelia.xtest.dupcode.api.IDupCodeService.Factory#getService(com.ellelia.xtest.services.api.IParasoftServiceContext)
	 */
	@Override
	public IDupCodeService getService( IParasoftServiceContext ctx )
	{
		// Each call builds a new service, which takes the context per call; no instance is cached or
		// shared.
		return new JtestDupCodeService();
	}
}
