/*
 * Limits the shared field-access rule to fields declared with no access modifier, so only
 * package-private fields are compared with the access their uses need.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.dpxf;

import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * @exclude
 * GLOBAL__DPAF
 * Checks package-private fields whose access could be narrowed.
 *
 */
public class DPAF extends AbstractDPxF{

	public DPAF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean hasFieldRightAccessModifier(IXFieldDeclaration decl) {
		// Private, protected and public fields all return false here.
		return XModifierUtil.isPackagePrivate(decl.getModifiers());
	}

}
