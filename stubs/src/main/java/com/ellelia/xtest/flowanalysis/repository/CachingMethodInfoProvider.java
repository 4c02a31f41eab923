/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: graphs of called methods), which no part holds. */
package com.ellelia.xtest.flowanalysis.repository;

import com.ellelia.xtest.flowanalysis.cfg.methodinfo.provider.IMethodInfoProvider;
import com.ellelia.xtest.flowanalysis.models.ModelCfgFactory;

/**
 * The graphs of modelled library methods, each made once by the factory (see IMethodInfoProvider:
 * the stand-in walk asks for none).
 */
public class CachingMethodInfoProvider implements IMethodInfoProvider {

  private final ModelCfgFactory _factory;

  public CachingMethodInfoProvider( ModelCfgFactory factory ) {
    _factory = factory;
  }
}
