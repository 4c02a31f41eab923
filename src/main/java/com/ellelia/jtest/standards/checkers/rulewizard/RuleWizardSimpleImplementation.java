/*
 * Holds a rule id, the id of the rule it derives from and two flags. The constructor sets all four
 * and the getters return them unchanged; no rule parameters are supplied.
 */
package com.ellelia.jtest.standards.checkers.rulewizard;

import com.ellelia.jtest.standards.api.rules.IRuleParameters;
import com.ellelia.jtest.standards.api.rules.IRuleWizardImplementation;

/**
 * Simple implementation provider for rule.
 */
public class RuleWizardSimpleImplementation implements IRuleWizardImplementation {

  /** 
   * Simple Constructor.
   */
  public RuleWizardSimpleImplementation(String ruleId, String originalRuleId, boolean bIsAliases, boolean bIsCloned) {
    _ruleId = ruleId;
    _originalRuleId = originalRuleId;
    // The bIsAliases argument is what isModified() reports. The provider passes true here only for
    // mapped rule descriptions.
    _bIsModified = bIsAliases;
    _bIsCloned = bIsCloned;
  }

  /** 
   * {@inheritDoc}
   */
  public String getId() {
    return _ruleId;
  }

  /** 
   * {@inheritDoc}
   */
  public String getOriginalId() {
    return _originalRuleId;
  }

  /** 
   * {@inheritDoc}
   */
  public IRuleParameters getRuleParameters() {
    // No parameters are kept for these rules, so callers get null rather than a parameters object.
    return null;
  }

  /** 
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // The string form is just the rule id, not the original id.
    return _ruleId;
  }

  /** 
   * {@inheritDoc}
   */
  public boolean isModified() {
    return _bIsModified;
  }

  /** 
   * {@inheritDoc}
   */
  public boolean isClone() {
    return _bIsCloned;    
  }

  // PRIVATE
  private String _ruleId;
  private String _originalRuleId;
  private boolean _bIsModified;
  private boolean _bIsCloned;
}
