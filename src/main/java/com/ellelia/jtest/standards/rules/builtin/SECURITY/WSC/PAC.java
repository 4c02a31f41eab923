/*
 * A rule with no behaviour of its own that only passes its rule template to
 * AbstractConsistentOperation.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class PAC extends AbstractConsistentOperation {

	public PAC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
}
