/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;

/**
 * Told of each graph the analysis goes through.
 */
public interface IGraphIteratorObserver {

  void graphAnalysed( IMethodCfg graph );
}
