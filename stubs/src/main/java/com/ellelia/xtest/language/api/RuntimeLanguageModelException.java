/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * A LanguageModelException where no checked exception may be thrown.
 */
public class RuntimeLanguageModelException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public RuntimeLanguageModelException( Throwable cause ) {
    super( cause );
  }
}
