/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.util;

import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;

/**
 * Dumps built graphs in DOT form when graph dumping is switched on. This stand-in has no dump
 * setting, so nothing is dumped.
 */
public final class DotCfgDumper {

  private DotCfgDumper() {
  }

  public static void tryToDumpGraph( String sFileName, IGraphCreationResult result, char[] aSource ) {
    // no dump setting in this stand-in
  }
}
