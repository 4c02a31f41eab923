/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * Helpers for model elements.
 */
public final class UModelElement {

  private UModelElement() {
  }

  /**
   * A name for an element that the analysis adds; it cannot clash with a name of the source.
   */
  public static String getArtificialEntityName( String sName ) {
    return '<' + sName + '>';
  }
}
