/*
 * Limits the shared type-access rule to public or protected type declarations, top-level or
 * member, before usage data decides whether narrower access would do.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.dpxc;

import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * @exclude
 * GLOBAL__DPPC
 * Checks public or protected types whose access could be narrowed.
 *
 */
public class DPPC extends AbstractDPxC{

	public DPPC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean hasFieldRightAccessModifier(IXAbstractTypeDeclaration decl) {
		// Private and package-private declarations return false and are not checked further.
		if (XModifierUtil.isPublic(decl.getModifiers()) || XModifierUtil.isProtected(decl.getModifiers())) {
			return true;
		}
		return false;
	}

}
