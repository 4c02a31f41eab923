/* Stand-in for the flow-analysis engine's graph builder API (com.ellelia.xtest.flowanalysis.cfg.building), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.building.factory;

import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.building.IExceptionBlockSourceRangeProvider;
import com.ellelia.xtest.flowanalysis.cfg.expression.scope.MethodParameterScope;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * Makes the builder of a method's graph.
 */
public final class CfgBuilderFactory {

  public static final CfgBuilderFactory INSTANCE = new CfgBuilderFactory();

  private CfgBuilderFactory() {
  }

  public CfgBuilder create( IModelMethod method, ICfgBuildingListener listener,
                            IExceptionBlockSourceRangeProvider rangeProvider, MethodParameterScope parameterScope ) {
    return new CfgBuilder( method, listener, rangeProvider, parameterScope );
  }
}
