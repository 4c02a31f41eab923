/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: graphs of called methods), which no part holds. */
package com.ellelia.xtest.flowanalysis.models;

import com.ellelia.xtest.flowanalysis.analyser.IThrownTypesProvider;
import com.ellelia.xtest.repository.api.IArchivist;

/**
 * Makes the graphs of modelled library methods from a models archive (null: none) and the types
 * those methods throw. The stand-in archive holds no graphs, and the stand-in walk asks for none.
 */
public class ModelCfgFactory {

  private final IArchivist _models;
  private final IThrownTypesProvider _thrownTypes;

  public ModelCfgFactory( IArchivist models, IThrownTypesProvider thrownTypes ) {
    _models = models;
    _thrownTypes = thrownTypes;
  }
}
