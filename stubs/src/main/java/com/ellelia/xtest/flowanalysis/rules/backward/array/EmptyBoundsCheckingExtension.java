/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: bounds rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.backward.array;

/**
 * The extension of the plain bounds rule: every index counts.
 */
public final class EmptyBoundsCheckingExtension implements IBoundsCheckingRuleExtension {

  public static final EmptyBoundsCheckingExtension INSTANCE = new EmptyBoundsCheckingExtension();

  private EmptyBoundsCheckingExtension() {
  }
}
