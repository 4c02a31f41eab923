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

  private static volatile CfgLanguageTools _cfgLanguageTools;

  private FAExtensions() {
  }

  public static IXmlModelElementFactory getXmlModelElementFactory() {
    return _XML_MODEL_ELEMENT_FACTORY;
  }

  /**
   * The graph tools of the analysed language: those that the running analysis was given (see
   * analyzer.FlowAnalysisAnalyzer), where the engine reads its extension registry.
   */
  public static CfgLanguageTools getCfgLanguageTools() {
    return _cfgLanguageTools;
  }

  public static void setCfgLanguageTools( ICfgLanguageTools tools ) {
    _cfgLanguageTools = tools instanceof CfgLanguageTools ? (CfgLanguageTools)tools : null;
  }
}
