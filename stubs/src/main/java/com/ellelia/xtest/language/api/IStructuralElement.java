/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

import com.ellelia.xtest.language.api.models.ILanguageElementProcessor;

/**
 * An element that the model repository stores under a unique key.
 */
public interface IStructuralElement {

  String getUniqueKey();

  void processElement( ILanguageElementProcessor languageElementProcessor );
}
