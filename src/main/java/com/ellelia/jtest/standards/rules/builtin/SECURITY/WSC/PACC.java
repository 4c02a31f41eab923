/*
 * Passes its rule template to AbstractConsistentOperation and adds nothing but two public default
 * constants, for dangerous methods and for enforced method invocations.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class PACC extends AbstractConsistentOperation {

	public static final String DEFAULT_DANGEROUS_METHODS = "";
	public static final String DEFAULT_ENFORCED_METHOD_INVOCATIONS = "";

	public PACC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

}
