/*
 * Maps each deprecated configuration key to the key that replaces it and to the message template
 * used to report it; DeprecatedSettingsValidator checks the constants in declaration order.
 */
package com.ellelia.jtest.configuration.internal.validator;

public enum EDeprecatedSettings {
	/**
	 * The first two constants point to the same replacement key, so either old key leads users to
	 * the same setting.
	 */
	DEPRECATED_JUNIT("com.ellelia.jtest.execution.junit", "jtest.execution.unittest.enabled", Messages.DEPRECATED_TEST_REPORTING_SETTING_IN_TEST_CONFIGURATION),
	DEPRECATED_UNITTEST_ENABLED("jtest.execution.unittest", "jtest.execution.unittest.enabled", Messages.DEPRECATED_TEST_REPORTING_SETTING_IN_TEST_CONFIGURATION ),
	DEPRECATED_COVERAGE_ENABLED("jtest.execution.coverage", "jtest.execution.coverage.enabled", Messages.DEPRECATED_COVERAGE_REPORTING_SETTING_IN_TEST_CONFIGURATION );

	EDeprecatedSettings( String sDeprecatedKey, String sCurrentKey,String sErrorMessage ) {
		this.deprecatedKey = sDeprecatedKey;
		this.currentKey = sCurrentKey;
		this.errorMessage = sErrorMessage;
	}

	public final String deprecatedKey;
	public final String currentKey;
	public final String errorMessage;
}
