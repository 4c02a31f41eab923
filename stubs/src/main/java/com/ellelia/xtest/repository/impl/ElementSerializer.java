/* Stand-in for the flow-analysis engine's element repository (com.ellelia.xtest.repository), which no part holds. */
package com.ellelia.xtest.repository.impl;

import com.ellelia.xtest.flowanalysis.repository.CfgSerializationPolicy;
import com.ellelia.xtest.repository.api.IClassSerializationPolicy;

/**
 * The policies by which a disk repository writes its elements. This stand-in has no disk
 * repository (see JcsRepositoryGroup), so it only holds them.
 */
public class ElementSerializer {

  private final CfgSerializationPolicy _elementPolicy;
  private final IClassSerializationPolicy _classPolicy;

  public ElementSerializer( CfgSerializationPolicy elementPolicy, IClassSerializationPolicy classPolicy ) {
    _elementPolicy = elementPolicy;
    _classPolicy = classPolicy;
  }
}
