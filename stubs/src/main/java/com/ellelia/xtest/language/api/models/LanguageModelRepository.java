/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.IStructuralElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The global store of model elements (projects, types), by unique key.
 */
public final class LanguageModelRepository {

  private static final Map<String, IStructuralElement> _ELEMENTS = new ConcurrentHashMap<String, IStructuralElement>();

  private LanguageModelRepository() {
  }

  public static void store( IStructuralElement element ) {
    _ELEMENTS.put( element.getUniqueKey(), element );
  }
}
