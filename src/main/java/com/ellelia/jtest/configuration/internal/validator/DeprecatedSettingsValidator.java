/*
 * Reports deprecated setting keys found in the tests configuration. getSetupProblems walks every
 * EDeprecatedSettings constant in declaration order and keeps those whose deprecated key has a
 * non-empty value. It formats one message per kept constant, naming the old and new key, and wraps
 * all messages in a single setup result from the constructor's creator, or returns an empty list
 * when none match.
 */
package com.ellelia.jtest.configuration.internal.validator;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.ISetupResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DeprecatedSettingsValidator extends AbstractValidator {
	public DeprecatedSettingsValidator( IJtestApplicationContext context,
			Function<List<String>, ISetupResult> setupProblemCreator ) {
		super( context, setupProblemCreator );
	}

	@Override
	public List<ISetupResult> getSetupProblems() {
		ITestConfiguration testConfiguration = _context.getTestConfiguration();
		Properties properties = testConfiguration.getProperties();
		List<String> cSetupProblemMessages = Arrays.stream( EDeprecatedSettings.values() )
		                                           .filter( eDeprecatedSettings -> existsInUserConfiguration(
				                                           eDeprecatedSettings.deprecatedKey, 
				                                           properties ) )
												   .map( this::formatMessage )
		                                           .collect( Collectors.toList() );
		if( cSetupProblemMessages.isEmpty() ) {
			return Collections.emptyList();
		}
		return Collections.singletonList( _setupProblemCreator.apply( cSetupProblemMessages ) );
	}

	boolean existsInUserConfiguration( String sProperty, Properties properties ) {
		String sValue = properties.getProperty( sProperty );
		// Any non-empty value counts, including false, so the presence of the key triggers the
		// warning rather than an enabled flag; a missing key or an empty string does not.
		if( sValue == null || sValue.isEmpty() ) {
			return false;
		}
		return true;
	}

	private String formatMessage( EDeprecatedSettings settings ) {
		// The constant's template receives the deprecated key first and the replacement key
		// second.
		return Messages.getFormatted( settings.errorMessage, settings.deprecatedKey, settings.currentKey );
	}
}
