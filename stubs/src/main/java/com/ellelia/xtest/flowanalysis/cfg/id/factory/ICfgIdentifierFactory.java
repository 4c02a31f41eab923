/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.id.factory;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;

/**
 * Names the graph of a method so that it can be found again in the graphs repository.
 */
public interface ICfgIdentifierFactory {

  String createIdentifier( IMethodCfg graph );
}
