/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A model element cannot be found or built.
 */
public class LanguageModelException extends Exception {

  private static final long serialVersionUID = 1L;

  public LanguageModelException( String sMessage ) {
    super( sMessage );
  }
}
