package com.ellelia.jtest.standards.rules.framework.java;

/**
 * Helper rules implementing this interface will return the IDs of their replacements
 */
public interface IDeprecatedRule {
  /**
   * Get the rule IDs replacing this rule.
   * 
   * @return Rule IDs
   */
  public String[] getReplacementRuleIDs();
}
