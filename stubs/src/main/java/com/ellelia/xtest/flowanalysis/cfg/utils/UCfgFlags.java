/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.utils;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.language.api.IModelMethod;

public final class UCfgFlags {

  private UCfgFlags() {
  }

  /**
   * Whether the graph models library code (a method with no source in the analysed project)
   * rather than the project's own code.
   */
  public static boolean isCodeModel( IMethodCfg cfg ) {
    IModelMethod method = cfg == null ? null : cfg.getMethod();
    return method != null && method.isBinary();
  }
}
