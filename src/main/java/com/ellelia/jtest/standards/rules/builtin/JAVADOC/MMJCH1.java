/*
 * Applies the missing-Javadoc-header check only to methods declared with the public modifier.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class MMJCH1 extends MMJCH {

  public MMJCH1( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected int getSecutiryLevel() {
    return PUBLIC_LEVEL;
  }
  
}
