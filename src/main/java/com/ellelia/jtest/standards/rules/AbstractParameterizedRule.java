/*
 * Base for rules that read formatting preferences on initialization: init runs the parent
 * initialization first, then passes the formatting settings from the rule's preferences to
 * initFormatting.
 */
package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;

public abstract class AbstractParameterizedRule extends JavaRule {
	/**
	 * Create an abstract rule from the given template
	 * 
	 * @param ruleTemplate template describing the rule
	 */
	protected AbstractParameterizedRule(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	public void init() {
		super.init();

		IStaticAnalyzerPreferences pref = getPreference();
		initFormatting(pref.getFormattingSettings());
	}

	/**
	 * Empty by default; subclasses override it to pick up the settings they need.
	 */
	public void initFormatting(IFormattingPreferences formatConfiguration) {}
}
