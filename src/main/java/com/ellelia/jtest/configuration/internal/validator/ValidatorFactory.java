/*
 * Static factory that builds each configuration validator together with the function that wraps
 * its messages into a setup result. The deprecated rules, metrics and settings validators report
 * through ConfigurationSetupProblem, the rules-info validator through ConfigurationSetupInfo, and
 * IOC annotations through TestConfigurationSetupProblem. The private constructor keeps the class
 * from being instantiated.
 */
package com.ellelia.jtest.configuration.internal.validator;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.util.problems.ConfigurationSetupInfo;
import com.ellelia.jtest.util.problems.ConfigurationSetupProblem;
import com.ellelia.jtest.util.problems.TestConfigurationSetupProblem;

public final class ValidatorFactory {

	public static AbstractValidator createdDeprecatedRulesValidator( IJtestApplicationContext applicationContext ) {
		// Each rules validator gets its own new reader instead of sharing one.
		DeprecatedRulesReader deprecatedRulesReader = new DeprecatedRulesReader();
		return new DeprecatedRulesValidator( applicationContext, deprecatedRulesReader, ConfigurationSetupProblem::new );
	}

	public static AbstractValidator createdDeprecatedRulesInfoValidator( IJtestApplicationContext applicationContext ) {
		DeprecatedRulesReader deprecatedRulesReader = new DeprecatedRulesReader();
		// Uses the same kind of reader and rules model as the rules validator above, but wraps
		// results as ConfigurationSetupInfo.
		return new DeprecatedRulesInfoValidator( applicationContext, deprecatedRulesReader, ConfigurationSetupInfo::new );
	}
	
	public static AbstractValidator createdDeprecatedIOCAnnotationsValidator( IJtestApplicationContext applicationContext ) {
		return new DeprecatedIOCAnnotationValidator( applicationContext, TestConfigurationSetupProblem::new  );
	}

	public static AbstractValidator createdDeprecatedMetricsValidator( IJtestApplicationContext applicationContext ) {
		return new DeprecatedMetricsValidator( applicationContext, ConfigurationSetupProblem::new );
	}
	
	public static AbstractValidator createdDeprecatedSettingsValidator( IJtestApplicationContext applicationContext ) {
		return new DeprecatedSettingsValidator( applicationContext, ConfigurationSetupProblem::new );
	}

	private ValidatorFactory() {
		// do not instantiate
	}

}
