/*
 * Applies the missing-Javadoc-header check only to methods declared with the protected modifier.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class MMJCH2 extends MMJCH  {

  public MMJCH2( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected int getSecutiryLevel() {
    return PROTECTED_LEVEL;
  }
  
}
