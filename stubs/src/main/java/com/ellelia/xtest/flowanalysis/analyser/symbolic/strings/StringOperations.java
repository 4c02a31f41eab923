/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic.strings;

/**
 * No string operation is simulated: strings are values known by identity.
 */
public final class StringOperations implements IStringOperations {

  public static final StringOperations INSTANCE = new StringOperations();

  private StringOperations() {
  }
}
