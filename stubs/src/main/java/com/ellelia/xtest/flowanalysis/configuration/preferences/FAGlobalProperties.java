/* Stand-in for the flow-analysis engine's common utilities (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.configuration.preferences;

/**
 * The settings of the flow analysis that the graph builder reads: whether assert statements are
 * modelled, and how many elements of an array initializer are modelled one by one.
 */
public final class FAGlobalProperties {

  public static final FAGlobalProperties INSTANCE = new FAGlobalProperties();

  private static final int _DEFAULT_MAX_ARRAY_INITIALIZER_ELEMENTS = 256;

  private volatile boolean _bAssertsEnabled = true;
  private volatile int _maxArrayInitializerElements = _DEFAULT_MAX_ARRAY_INITIALIZER_ELEMENTS;

  private FAGlobalProperties() {
  }

  public boolean areAssertsEnabled() {
    return _bAssertsEnabled;
  }

  public int getMaximumNumberOfArrayElementsInInitializer() {
    return _maxArrayInitializerElements;
  }
}
