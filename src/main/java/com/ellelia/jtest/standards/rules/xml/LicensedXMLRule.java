package com.ellelia.jtest.standards.rules.xml;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/** 
 * LicensedXMLRule, superclass of all XML licensed rules.
 */
public abstract class LicensedXMLRule extends XMLRule
{
  /*
   * This constructor is protected because LicensedXMLRule is supposed to be extended but not instantiated by it's own.
   */

  /**
   * Constructor that gets as a parameter the rule template.
   * 
   * @param template The rule template.
   */
  protected LicensedXMLRule( JtestRuleTemplate template )
  {
    // This extends XMLRule directly, so unlike parameterized rules its subclasses may still
    // override initDefaults.
    super( template );
  }
  
}
