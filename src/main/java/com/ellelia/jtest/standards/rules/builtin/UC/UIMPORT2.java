package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * UIMPORT2
 *     Variant of UIMPORT that does not check qualified names.
 */
public final class UIMPORT2 extends UIMPORT {
  // ================= Constructors and Methods ======================

  /**
   * Class constructor
   */
  public UIMPORT2( final JtestRuleTemplate ruleTemplate) {
    super( ruleTemplate);
  }

  /**
   * Turns off qualified-name checking in the inherited UIMPORT logic.
   */
  public boolean checkQualifiedName(){
    return false;
  }
}
