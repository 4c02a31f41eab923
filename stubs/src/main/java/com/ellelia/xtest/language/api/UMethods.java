/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * Comparison of method signatures.
 */
public final class UMethods {

  private UMethods() {
  }

  /**
   * True when two parameter types are the same type for overloading purposes.
   */
  public static boolean sameParameters( IModelGeneralType first, IModelGeneralType second ) {
    if( first == null || second == null ) {
      return first == second;
    }
    return first.equals( second ) || first.getName().equals( second.getName() );
  }
}
