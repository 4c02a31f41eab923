/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;

import java.util.Collection;

/**
 * The graphs of the methods of each analysed file.
 */
public interface IAggregatedGraphsRepository {

  void store( ITestableInput input, Collection<IMethodCfg> graphs );

  Collection<IMethodCfg> retrieve( ITestableInput input );

  /**
   * The identifiers of the stored graphs.
   */
  String[] retrieveIdentifiers();
}
