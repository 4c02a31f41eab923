/*
 * Decides whether a member's visibility is one the rule is set to check, using the CHECK_PUBLIC,
 * CHECK_PROTECTED, CHECK_PRIVATE and CHECK_PACKAGE settings.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.JavaRegExpRule;

/**
 * 命名规则的公共基类, 按 CHECK_* 设置判断成员的修饰符是否需要检查
 */

abstract class AbstractCheckName extends JavaRegExpRule {

	protected AbstractCheckName(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/**
	 * Returns true at the first enabled setting whose visibility matches. When no setting is
	 * enabled, or none matches, the result is false and the member is not checked.
	 */
	protected boolean isValidMemberModifier(int modifier) {
		if (this.getBooleanStoreValue("CHECK_PUBLIC") && XModifierUtil.isPublic(modifier)) {
			return true;
		} else if (this.getBooleanStoreValue("CHECK_PROTECTED") && XModifierUtil.isProtected(modifier)) {
			return true;
		} else if (this.getBooleanStoreValue("CHECK_PRIVATE") && XModifierUtil.isPrivate(modifier)) {
			return true;
		} else if (this.getBooleanStoreValue("CHECK_PACKAGE") && XModifierUtil.isPackagePrivate(modifier)) {
			return true;
		} else {
			return false;
		}
	}
}
