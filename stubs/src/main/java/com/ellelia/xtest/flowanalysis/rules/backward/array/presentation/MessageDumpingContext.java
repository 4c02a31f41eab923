/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.backward.array.presentation;

/**
 * How a bounds violation describes the index on its path: the word it uses for the index.
 */
public abstract class MessageDumpingContext {

  private final String _sIndexDescription;

  protected MessageDumpingContext( String sIndexDescription ) {
    _sIndexDescription = sIndexDescription;
  }

  @Override
  public String toString() {
    return _sIndexDescription;
  }
}
