/*
 * Limits the shared type-access rule to member types declared with no access modifier, which are
 * then compared with the access their uses need.
 */
package com.ellelia.jtest.standards.rules.builtin.GLOBAL.dpxc;

import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * @exclude
 * GLOBAL__DPAC
 * Checks package-private member types whose access could be narrowed.
 *
 */
public class DPAC extends AbstractDPxC{

	public DPAC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected boolean hasFieldRightAccessModifier(IXAbstractTypeDeclaration decl) {
		if (XModifierUtil.isPackagePrivate(decl.getModifiers())) {
			// A package-private top-level type passes the modifier test but fails isMember, so it
			// returns false.
			if (decl.resolveBinding().isMember()){
				return true;
			}
		}
		return false;
	}

}
