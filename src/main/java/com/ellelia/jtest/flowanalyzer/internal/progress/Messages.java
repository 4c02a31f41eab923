/*
 * Holds graph progress message strings as public static fields for GraphMessagesProvider.
 */
package com.ellelia.jtest.flowanalyzer.internal.progress;

import com.ellelia.xtest.flowanalysis.common.nls.ExternalNLS;

final class Messages extends ExternalNLS {
  static {
    // Runs once, when the class is loaded, before any field is read.
    initExternalMessages(Messages.class);
  }

  public static String GRAPH_FOR_ANALYZED;
  public static String GRAPHS_FOR_ANALYZED;
  public static String CREATED_GRAPHS_ON_ANALYZED_INPUTS;

  private Messages(){
  }
}
