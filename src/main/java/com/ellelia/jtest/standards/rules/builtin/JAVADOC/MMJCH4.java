/*
 * Applies the missing-Javadoc-header check only to methods declared with the private modifier.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class MMJCH4 extends MMJCH {

  public MMJCH4( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected int getSecutiryLevel() {
    return PRIVATE_LEVEL;
  }

}
