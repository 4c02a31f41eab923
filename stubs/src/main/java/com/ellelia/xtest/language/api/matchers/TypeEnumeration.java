/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

/**
 * A list of type names.
 */
public class TypeEnumeration {

  private final String[] _aTypeNames;

  public TypeEnumeration( String[] aTypeNames ) {
    _aTypeNames = aTypeNames.clone();
  }
}
