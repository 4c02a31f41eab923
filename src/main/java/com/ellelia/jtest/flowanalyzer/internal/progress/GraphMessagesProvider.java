/*
 * Passes the three graph progress strings from Messages, in singular, plural and summary order, to
 * the MessagesProvider base constructor.
 */
package com.ellelia.jtest.flowanalyzer.internal.progress;

import com.ellelia.xtest.common.controller.MessagesProvider;

public class GraphMessagesProvider extends MessagesProvider {

  public GraphMessagesProvider() {
    super( Messages.GRAPH_FOR_ANALYZED,
           Messages.GRAPHS_FOR_ANALYZED,
           Messages.CREATED_GRAPHS_ON_ANALYZED_INPUTS );
  }

}
