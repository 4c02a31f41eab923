package com.ellelia.jtest.standards.checkers.xml.internal.osgi;

import com.ellelia.jtest.standards.checkers.xml.IXMLAnalyzerConsts;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.RuleType;

import java.net.URL;

/**
 * Supplies the descriptions of the built-in XML rules (rules.xml beside this class) to the rules service.
 */
public class XmlRuleDescriptionProvider implements IRuleDescriptionProvider {

  private static final String _RULES_FILE = "rules.xml"; //$NON-NLS-1$

  @Override
  public String getProviderId() {
    return IXMLAnalyzerConsts.ANALYZER_ID;
  }

  @Override
  public String getAnalyzerId() {
    return IXMLAnalyzerConsts.ANALYZER_ID;
  }

  @Override
  public char getSeparator() {
    return '.';
  }

  @Override
  public URL getRulesFile() {
    return XmlRuleDescriptionProvider.class.getResource( _RULES_FILE );
  }

  /**
   * The XML rules have no mapping file, deprecated-rules file or sources.
   */
  @Override
  public URL getMappingFile() {
    return null;
  }

  @Override
  public URL getDeprecatedRulesFile() {
    return null;
  }

  @Override
  public URL getRulesSourceDir() {
    return null;
  }

  /**
   * @return null: the rule types name only flow analysis
   */
  @Override
  public RuleType getType() {
    return null;
  }
}
