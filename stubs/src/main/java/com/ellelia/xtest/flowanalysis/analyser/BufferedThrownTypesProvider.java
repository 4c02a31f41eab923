/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: language binding of the analysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser;

/**
 * A thrown-types provider that keeps the answers of the one it wraps.
 */
public class BufferedThrownTypesProvider implements IThrownTypesProvider {

  private final IThrownTypesProvider _provider;

  public BufferedThrownTypesProvider( IThrownTypesProvider provider ) {
    _provider = provider;
  }
}
