/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * Makes the model entries of list parameters and model files.
 */
public interface IXmlModelElementFactory {

  ModelMethodDescriptor createMethodDescriptor( IElementInfo info );
}
