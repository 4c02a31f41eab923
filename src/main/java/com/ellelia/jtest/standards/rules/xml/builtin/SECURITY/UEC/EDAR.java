package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * A Rule that detects Axis items assigned the "encrypt" directive (EDAR).
 */
public class EDAR extends AxisItemsTagRule {

   public EDAR(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   /**
    * The rule reports Axis items that are assigned this directive.
    */
   @Override
   protected String getDirective() {
      return "encrypt"; // NON-NLS-1$
   }
}
