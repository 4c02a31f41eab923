/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api;

/**
 * The smallest unit of a language model (an element or a general type): named, of a project and
 * a language, and storable in a model repository.
 */
public interface IModelAtom extends IStructuralElement {

  String getName();

  IModelProject getProject();

  ILanguageDialect getLanguageDialect();
}
