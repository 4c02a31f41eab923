/*
 * Value object for a rule read from a rules file. RulesService builds it with everything already
 * computed: the category, the severity, and the analyzer and provider ids. DerivedRuleDescription
 * extends it for mapped and cloned rules. No field is ever changed after construction.
 */
package com.ellelia.xtest.configuration.rules;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionBody;

import java.util.Map;

/**
 * A rule description read from a rules file.
 */
class RuleDescription implements IRuleDescription {

  private final String _sRuleId;

  private final String _sCategoryId;

  private final int _iSeverity;

  private final String _sHeader;

  private final String _sAnalyzerId;

  private final String _sProviderId;

  /**
   * Kept as passed; RulesService passes an unmodifiable map that holds every attribute of the rule
   * element, including id, category and severity.
   */
  private final Map<String, String> _attributes;

  /**
   * A derived rule receives its original's body object, so both share the same instance.
   */
  private final IRuleDescriptionBody _body;

  RuleDescription( String sRuleId, String sCategoryId, int iSeverity, String sHeader, String sAnalyzerId,
                   String sProviderId, Map<String, String> attributes, IRuleDescriptionBody body ) {
    _sRuleId = sRuleId;
    _sCategoryId = sCategoryId;
    _iSeverity = iSeverity;
    _sHeader = sHeader;
    _sAnalyzerId = sAnalyzerId;
    _sProviderId = sProviderId;
    _attributes = attributes;
    _body = body;
  }

  @Override
  public String getRuleId() {
    return _sRuleId;
  }

  @Override
  public String getCategoryId() {
    return _sCategoryId;
  }

  @Override
  public int getSeverity() {
    return _iSeverity;
  }

  @Override
  public String getHeader() {
    return _sHeader;
  }

  @Override
  public String getAnalyzerId() {
    return _sAnalyzerId;
  }

  @Override
  public String getProviderId() {
    return _sProviderId;
  }

  @Override
  public Map<String, String> getAttributes() {
    return _attributes;
  }

  @Override
  public IRuleDescriptionBody getBody() {
    return _body;
  }

  @Override
  public String toString() {
    // Only the id, which keeps log messages and lists short.
    return _sRuleId;
  }
}
