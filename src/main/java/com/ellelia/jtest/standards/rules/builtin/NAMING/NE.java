/*
 * Naming check for exception classes. The base type-name rule is applied only to non-interface
 * declarations whose binding RulesUtil reports as extending java.lang.Exception. The name, inner
 * and local patterns all return the one configured regular expression, and the modifier filter
 * accepts every declaration.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * NE Rule.
 *
 */
public class NE extends AbstractCheckTypeName {
	public NE(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	boolean shouldIgnoreCase(String type) {
		// The type argument is not consulted; the answer comes only from the stored IGNORE_CASE
		// option.
		return this.getBooleanStoreValue("IGNORE_CASE");
	}

	@Override
	boolean shouldNegate(String type) {
		return this.getBooleanStoreValue("NEGATE");
	}

	@Override
	protected boolean checkInterface() {
		return false;
	}

	@Override
	protected boolean isValidMemberModifier(boolean is_local, int modifier,
			boolean ignore_case_sensitive) {
		return true;
	}

	protected boolean isValidMemberRegExp(boolean is_local, String name,
			boolean ignore_case_sensitive) {
		// The negate flag is refreshed from the stored NEGATE option just before it is read, so
		// with NEGATE on the isValidRegExp result for the name is inverted.
		setNegate(getBooleanStoreValue("NEGATE"));
		String s = getRegExp();
		if (!getNegate()) {
			return isValidRegExp(s, name, ignore_case_sensitive);
		}
		return !isValidRegExp(s, name, ignore_case_sensitive);
	}

	@Override
	protected String getInnerRegExp() {
		return getRegExp();
	}

	@Override
	protected String getLocalRegExp() {
		return getRegExp();
	}

	@Override
	protected boolean isValidType(IXTypeDeclaration node) {
		if (node != null && !node.isInterface()) {
			IXTypeBinding tb = node.resolveBinding();
			return RulesUtil.isSuperClass(tb, "java.lang", "Exception", true);
		} else {
			return false;
		}
	}
}
