package com.ellelia.jtest.standards.checkers.xml.internal.osgi;

import com.ellelia.jtest.standards.checkers.xml.IXMLAnalyzerConsts;
import com.ellelia.jtest.standards.api.providers.BuiltinRuleDescriptionProvider;

/**
 * Supplies the descriptions of the built-in XML rules (rules.xml beside this class) to the rules service.
 */
public class XmlRuleDescriptionProvider extends BuiltinRuleDescriptionProvider {

  public XmlRuleDescriptionProvider() {
    super( IXMLAnalyzerConsts.ANALYZER_ID, XmlRuleDescriptionProvider.class.getResource( "rules.xml" ) ); //$NON-NLS-1$
  }
}
