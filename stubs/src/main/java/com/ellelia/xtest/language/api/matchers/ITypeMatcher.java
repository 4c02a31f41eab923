/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.matchers;

/**
 * Matches types.
 */
public interface ITypeMatcher<T> {

  /**
   * Matches no type.
   */
  @SuppressWarnings( "rawtypes" )
  ITypeMatcher FALSE_MATCHER = type -> false;

  boolean match( T type );
}
