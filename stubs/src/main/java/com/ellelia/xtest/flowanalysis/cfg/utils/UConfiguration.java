/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.utils;

import com.ellelia.xtest.language.api.ITypeInfoProvider;

/**
 * The language's type information that graph building uses.
 */
public final class UConfiguration {

  private static volatile ITypeInfoProvider _typeInfoProvider;

  private UConfiguration() {
  }

  public static void setTypeInfoProvider( ITypeInfoProvider provider ) {
    _typeInfoProvider = provider;
  }
}
