/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.LanguageModelException;

/**
 * A model file names something that is not known (for example a category id that no category
 * has).
 */
public class IncompleteModelException extends LanguageModelException {

  private static final long serialVersionUID = 1L;

  public IncompleteModelException( String sMessage ) {
    super( sMessage );
  }
}
