/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.backward.array.presentation;

public final class TaintedIndexDumpingContext extends MessageDumpingContext {

  public static final TaintedIndexDumpingContext INSTANCE = new TaintedIndexDumpingContext();

  private TaintedIndexDumpingContext() {
    super( "tainted index" );
  }
}
