/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * An entry concerns the places that the list entry names (none: all places of the call).
 */
public class DefaultXmlModelElementFactory implements IXmlModelElementFactory {

  @Override
  public ModelMethodDescriptor createMethodDescriptor( IElementInfo info ) {
    return new ModelMethodDescriptor( info.getAffected(), null );
  }
}
