package com.ellelia.jtest.standards.api.providers;

import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.RuleType;

import java.net.URL;

/**
 * Supplies the descriptions of an analyzer's rules (one rules file) to the rules service. These rules have no
 * mapping file, deprecated-rules file or sources.
 */
public abstract class BuiltinRuleDescriptionProvider implements IRuleDescriptionProvider {

  private final String _sAnalyzerId;
  private final URL _rulesFile;

  protected BuiltinRuleDescriptionProvider( String sAnalyzerId, URL rulesFile ) {
    _sAnalyzerId = sAnalyzerId;
    _rulesFile = rulesFile;
  }

  @Override
  public String getProviderId() {
    return _sAnalyzerId;
  }

  @Override
  public String getAnalyzerId() {
    return _sAnalyzerId;
  }

  @Override
  public char getSeparator() {
    return '.';
  }

  @Override
  public URL getRulesFile() {
    return _rulesFile;
  }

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
