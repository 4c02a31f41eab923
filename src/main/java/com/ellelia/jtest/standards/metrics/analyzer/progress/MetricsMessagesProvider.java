/*
 * Supplies MessagesProvider with three fixed metrics progress messages at construction.
 */
package com.ellelia.jtest.standards.metrics.analyzer.progress;

import com.ellelia.xtest.common.controller.MessagesProvider;

public class MetricsMessagesProvider extends MessagesProvider {
  //#######################################################################
  //# Constructor
  //#########################################################################
  
  public MetricsMessagesProvider() {
    // Reading these fields triggers Messages' static initializer, so NLS.initMessages has run
    // before the values are passed.
    super(Messages.METRIC_FOR_ANALYZED, Messages.METRICS_FOR_ANALYZED, Messages.CALCULATED_METRICS_ON_ANALYZED_INPUTS);
  }
}
