/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: rules on unreachable code), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules;

import java.util.Locale;

/**
 * The methods a rule checks by their visibility (a rule parameter): all, those at least
 * package-visible, at least protected, public ones only, or none.
 */
public enum MethodVisibilityThreshold {
  ALL, PUBLIC_PROTECTED_PACKAGE, PUBLIC_PROTECTED, PUBLIC, NONE;

  /**
   * The threshold of the parameter's text (a constant's name in any case); none or another text:
   * all methods.
   */
  public static MethodVisibilityThreshold read( String sValue ) {
    for( MethodVisibilityThreshold threshold : values() ) {
      if( sValue != null && threshold.name().equals( sValue.trim().toUpperCase( Locale.ENGLISH ) ) ) {
        return threshold;
      }
    }
    return ALL;
  }
}
