/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.repository;

import com.ellelia.xtest.flowanalysis.incremental.DummyLanguageSerializationPolicy;

/**
 * How graphs are written to the disk cache, with the language's policy for its model elements.
 * This stand-in has no disk cache (see JcsRepositoryGroup), so it only holds the language policy.
 */
public class CfgSerializationPolicy {

  private final DummyLanguageSerializationPolicy _languagePolicy;

  public CfgSerializationPolicy( DummyLanguageSerializationPolicy languagePolicy ) {
    _languagePolicy = languagePolicy;
  }
}
