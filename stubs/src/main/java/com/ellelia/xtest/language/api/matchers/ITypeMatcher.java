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

  /**
   * Whether the type (a model type, a general type or a type name) matches.
   */
  boolean match( Object type );

  /**
   * Whether the primitive type of the name matches.
   */
  default boolean matchPrimitive( String sName ) {
    return match( sName );
  }
}
