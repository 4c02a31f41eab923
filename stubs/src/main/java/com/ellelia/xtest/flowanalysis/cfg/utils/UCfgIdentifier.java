/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.utils;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.id.factory.DefaultCfgIdentifierFactory;
import com.ellelia.xtest.flowanalysis.cfg.id.factory.ICfgIdentifierFactory;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The identifier factory in use and the identifiers calculated for the graphs.
 */
public final class UCfgIdentifier {

  private static volatile ICfgIdentifierFactory _factory = DefaultCfgIdentifierFactory.INSTANCE;

  private static final Map<IMethodCfg, String> _IDENTIFIERS = Collections.synchronizedMap( new WeakHashMap<IMethodCfg, String>() );

  private UCfgIdentifier() {
  }

  public static void setCfgIdentifierFactory( ICfgIdentifierFactory factory ) {
    _factory = factory;
  }

  static void calculate( IMethodCfg graph ) {
    _IDENTIFIERS.put( graph, _factory.createIdentifier( graph ) );
  }

  /**
   * The identifier calculated for the graph, or null when none was.
   */
  public static String getIdentifier( IMethodCfg graph ) {
    return _IDENTIFIERS.get( graph );
  }
}
