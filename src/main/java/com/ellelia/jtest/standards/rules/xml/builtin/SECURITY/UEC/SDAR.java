package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * <p>
 * Signing is not required for WebService if the security module is in use.<br>
 * If any web service that uses the security module does not also use signing an error is reported.<br>
 * There are not any parameters for this rule.
 * </p>
 */
public class SDAR extends AxisItemsTagRule {
   public SDAR(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   /**
    * All other behavior comes from AxisItemsTagRule; this rule supplies only the directive name.
    */
   @Override
   protected String getDirective() {
      return "signature"; 
   }
}
