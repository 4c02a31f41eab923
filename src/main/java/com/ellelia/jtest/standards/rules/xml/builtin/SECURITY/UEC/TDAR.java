/*
 * Specializes AxisItemsTagRule only by returning "timestamp" from getDirective; every other
 * behavior is inherited.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class TDAR extends AxisItemsTagRule {
    public TDAR( JtestRuleTemplate ruleTemplate ) {
      super( ruleTemplate );
    }

    @Override
    protected String getDirective( ) {
      return "timestamp";
    }
}
