/*
 * Applies the missing-Javadoc-header check only to methods with no access modifier at all.
 */
package com.ellelia.jtest.standards.rules.builtin.JAVADOC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class MMJCH3 extends MMJCH {

  public MMJCH3( JtestRuleTemplate ruleTmeplate ) {
    super( ruleTmeplate );
  }

  @Override
  protected int getSecutiryLevel() {
    return PACKAGE_PRIVATE_LEVEL;
  }
  
}
