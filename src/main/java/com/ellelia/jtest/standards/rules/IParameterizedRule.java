package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;

/**
 * Interface for rules having a configurable property mapping
 * feature
 */
public interface IParameterizedRule {
	/**
	 * Loads and applies default values to configuration.
	 */
	public void initDefaults(ITestConfigurationFacade testConfig, IFormattingPreferences formattingPreferences);
}
