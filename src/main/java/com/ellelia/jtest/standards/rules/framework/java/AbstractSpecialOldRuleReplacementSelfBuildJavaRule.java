package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * Special self-build rule for old rule replacement. This rule supports multiple old rule replacements with
 * enabled/disabled and corresponding values scheme.
 */
public abstract class AbstractSpecialOldRuleReplacementSelfBuildJavaRule extends SelfBuildJavaRule {

	/**
	 * Values are keyed by old rule id plus "#true" or "#false", so "R1#true" and "R1#false" hold
	 * separate enabled and disabled values for one rule.
	 */
	private final Map<String, String> _oldRuleMapsToValues  = new HashMap<String, String>();
	/**
	 * One parameter key per old rule; enabled and disabled mappings write the same entry, so the
	 * later call replaces the earlier key.
	 */
	private final Map<String, String> _oldRuleMapsToParameterKeys  = new HashMap<String, String>();

	protected AbstractSpecialOldRuleReplacementSelfBuildJavaRule(final JtestRuleTemplate template, final int index) {
		super(template, new int[] {index});
		this._sName = template.getCompleteId();
	}

	protected AbstractSpecialOldRuleReplacementSelfBuildJavaRule(final JtestRuleTemplate template, final int[] indexes) {
		super(template, indexes);
		this._sName = template.getCompleteId();
	}

	private final String _sName;

	/**
	 * Maps an old rule to a parameter key prefixed with this rule's complete id, and stores the value used
	 * when the old rule is enabled.
	 */
	public void addEnabledOldRuleMapping(final String oldRuleId, final String parameterKey, final String value) {
		// A null value or key is skipped, leaving any earlier mapping in place.
		if (value != null) {
			this._oldRuleMapsToValues.put(oldRuleId + "#" + true, value);
		}
		if (parameterKey != null) {
			// For complete id "A.B" and key "p" this stores "A.B.p".
			this._oldRuleMapsToParameterKeys.put(oldRuleId, this._sName + "." + parameterKey);
		}
	}

	public void addDisabledOldRuleMapping(final String oldRuleId, final String parameterKey, final String value) {
		if (value != null) {
			this._oldRuleMapsToValues.put(oldRuleId + "#" + false, value);
		}
		if (parameterKey != null) {
			this._oldRuleMapsToParameterKeys.put(oldRuleId, this._sName + "." + parameterKey);
		}
	}

	public String getOldRuleToParameterKeyInPrefStore(final String oldRuleId) {
		return this._oldRuleMapsToParameterKeys.get(oldRuleId);
	}

	public String getEnabledOldRuleToValue(final String oldRuleId) {
		return this._oldRuleMapsToValues.get(oldRuleId + "#" + true);
	}

	public String getDisabledOldRuleToValue(final String oldRuleId) {
		return this._oldRuleMapsToValues.get(oldRuleId + "#" + false);
	}
}
