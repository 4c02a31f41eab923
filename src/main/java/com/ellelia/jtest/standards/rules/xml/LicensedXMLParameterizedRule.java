package com.ellelia.jtest.standards.rules.xml;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * A base class for licensed XML parameterized rules.
 */
public abstract class LicensedXMLParameterizedRule extends AbstractXMLParameterizedRule
{
  /*
   * This constructor is protected because LicensedXMLParameterizedRule is supposed to be extended but not instantiated by it's own.
   */

  /**
   * Constructor that gets as a parameter the rule template.
   * 
   * @param template The rule template.
   */
  protected LicensedXMLParameterizedRule( JtestRuleTemplate template )
  {
    // Adds no behavior of its own, so subclasses also inherit the final, empty initDefaults from
    // AbstractXMLParameterizedRule.
    super( template );
  }
  
}
