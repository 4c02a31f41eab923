/*
 * Hands its rule template to AbstractMethodCentralization and defines no behavior of its own.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class CACM
extends AbstractMethodCentralization
{

	public CACM(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}
}
