/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.backward.array.presentation;

public final class IndexDumpingContext extends MessageDumpingContext {

  public static final IndexDumpingContext INSTANCE = new IndexDumpingContext();

  private IndexDumpingContext() {
    super( "index" );
  }
}
