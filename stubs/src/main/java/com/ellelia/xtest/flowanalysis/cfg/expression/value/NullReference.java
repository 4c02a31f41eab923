/* Stand-in for the flow-analysis engine's control-flow-graph model (com.ellelia.xtest.flowanalysis.cfg), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.expression.value;

/**
 * The null reference.
 */
public final class NullReference extends Value {

  @Override
  public boolean mayRepresentNull() {
    return true;
  }

  public static final NullReference INSTANCE = new NullReference();

  private NullReference() {
  }

  @Override
  public String toString() {
    return "null";
  }
}
