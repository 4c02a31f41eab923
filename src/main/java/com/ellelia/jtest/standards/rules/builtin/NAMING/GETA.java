/*
 * Chooses methods for name checking: skips toString and hashCode, methods with no binding or that
 * override another, and any that RulesUtil.isGetter does not accept.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

public class GETA extends AbstractCheckMethodName {
	public GETA(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	protected boolean isValidMethod(IXMethodDeclaration mdecl) {
		String name = mdecl.getName().getIdentifier();
		if (TO_STRING.equals(name) || HASH_CODE.equals(name)) {	//skip toString and hashCode
			return false;
		}
		IXMethodBinding mbind = mdecl.resolveBinding();
		// A non-null overridden binding means the name comes from a supertype, so the method is
		// left out.
		if (isNullBinding(mbind) || mbind.getOverriddenMethodBinding(false, false) != null) {
			return false;
		}
		if(!RulesUtil.isGetter(mdecl, false)) {
			return false;
		}
		return true;
	}

	private static final String TO_STRING = "toString";
	private static final String HASH_CODE = "hashCode";
}
