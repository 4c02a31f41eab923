package com.ellelia.jtest.standards.dupcode;

import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.RuleType;

import java.net.URL;

/**
 * Supplies the descriptions of the duplicate-code rules (dcrules.xml beside this class) to the rules
 * service.
 */
public class DupCodeRuleDescriptionProvider implements IRuleDescriptionProvider {

  private static final String _RULES_FILE = "dcrules.xml"; //$NON-NLS-1$

  @Override
  public String getProviderId() {
    return JtestDupCodeService.DUPCODE_ANALYZER_ID;
  }

  @Override
  public String getAnalyzerId() {
    return JtestDupCodeService.DUPCODE_ANALYZER_ID;
  }

  @Override
  public char getSeparator() {
    return '.';
  }

  @Override
  public URL getRulesFile() {
    return DupCodeRuleDescriptionProvider.class.getResource( _RULES_FILE );
  }

  /**
   * The duplicate-code rules have no mapping file, deprecated-rules file or sources.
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

  @Override
  public RuleType getType() {
    return null;
  }
}
