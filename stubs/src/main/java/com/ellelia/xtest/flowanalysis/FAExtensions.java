/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: language binding of the analysis), which no part holds. */
package com.ellelia.xtest.flowanalysis;

import com.ellelia.xtest.language.api.models.DefaultXmlModelElementFactory;
import com.ellelia.xtest.language.api.models.IXmlModelElementFactory;

/**
 * The extensions that the analysis uses: how model entries of rule parameters become method
 * descriptors.
 */
public final class FAExtensions {

  private static final IXmlModelElementFactory _XML_MODEL_ELEMENT_FACTORY = new DefaultXmlModelElementFactory();

  private FAExtensions() {
  }

  public static IXmlModelElementFactory getXmlModelElementFactory() {
    return _XML_MODEL_ELEMENT_FACTORY;
  }
}
