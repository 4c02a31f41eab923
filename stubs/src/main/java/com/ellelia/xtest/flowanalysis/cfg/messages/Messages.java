/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.messages;

import com.ellelia.xtest.flowanalysis.common.nls.ExternalNLS;

/**
 * Texts of graph building.
 */
public class Messages extends ExternalNLS {

  public static String CANNOT_CREATE_GRAPH_MESSAGE;
  public static String CREATED_GRAPHS;

  static {
    initExternalMessages( Messages.class );
  }
}
