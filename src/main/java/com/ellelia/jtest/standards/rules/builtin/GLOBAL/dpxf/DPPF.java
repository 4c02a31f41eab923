/*
 * Limits the shared field-access rule to public and protected fields; each is compared with the
 * access its uses need and reported when narrower access would do.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.dpxf;

import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
* @exclude 
 * GLOBAL__DPPF
 * Checks public or protected fields whose access could be narrowed.
 *
 */
public class DPPF extends AbstractDPxF{

	public DPPF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean hasFieldRightAccessModifier(IXFieldDeclaration decl) {
		// Private and package-private fields return false and are not checked further.
		if (XModifierUtil.isPublic(decl.getModifiers()) || XModifierUtil.isProtected(decl.getModifiers())) {
			return true;
		}
		return false;
	}

}
