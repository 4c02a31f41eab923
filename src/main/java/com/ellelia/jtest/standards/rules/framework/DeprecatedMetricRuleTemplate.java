package com.ellelia.jtest.standards.rules.framework;

/**
 * Additional marker class for deprecated rule template
 */
public class DeprecatedMetricRuleTemplate {

  public DeprecatedMetricRuleTemplate() {}

  /**
   * The flag is one-way: once set, nothing here clears it.
   */
  public void setIsChangeType() {
    _isChangeType = true;
  }

  public boolean isChangeType() {
    return _isChangeType;
  }
  
  private boolean _isChangeType = false;
}
