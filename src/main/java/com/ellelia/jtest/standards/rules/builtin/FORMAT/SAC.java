package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Checks the number of spaces after each comma.
 */
public class SAC  extends ProperNumberOfSpacesAfterSymbol {

	/**
	 * The comma becomes the only entry in SYMBOLS.
	 */
	public SAC(final JtestRuleTemplate rule_template) {
        super(rule_template,",");
	}
}
