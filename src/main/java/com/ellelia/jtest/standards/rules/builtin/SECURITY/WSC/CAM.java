/*
 * Passes its rule template to AbstractMethodCentralization and adds no checks or state.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class CAM
extends AbstractMethodCentralization
{

	public CAM(JtestRuleTemplate ruleTemplate)
	{
		super(ruleTemplate);
	}
}
