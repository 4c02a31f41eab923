/*
 * Contract for refreshing rule descriptions. Both methods take the service context and a progress
 * monitor, and report failure by throwing ConfigurationException.
 */
package com.ellelia.xtest.configuration.api.rules;

import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.configuration.api.ConfigurationException;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * Refreshes the rule descriptions kept locally and those shared from a server.
 */
public interface IRuleDescriptionUpdateService extends IParasoftService {

  void refreshLocalDescriptions( IParasoftServiceContext context, IProgressMonitor monitor ) throws ConfigurationException;

  void refreshSharedDescriptions( IParasoftServiceContext context, IProgressMonitor monitor ) throws ConfigurationException;
}
