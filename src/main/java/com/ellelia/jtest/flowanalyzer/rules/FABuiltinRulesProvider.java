package com.ellelia.jtest.flowanalyzer.rules;

import com.ellelia.xtest.common.matchers.StartsWithMatcher;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;

import java.io.InputStream;

public final class FABuiltinRulesProvider
{
	/*
	 * The location in this bundle where built-in rules are stored.
	 */
	private static final String _RULES_MODELS_LOCATION = "/com/ellelia/jtest/flowanalyzer/rules/models/";
	/**
	 * Global models sit outside the rules folder, so they need their own lookup method below.
	 */
	private static final String _GLOBAL_MODELS_LOCATION = "/com/ellelia/jtest/flowanalyzer/models/";
	
	/**
	 * Creates language-specific tainted data models factory for a given checker.
	 */
	public static LanguageTaintedDataModelFactory createTaintedDataModelFactory(String sCompleteId)
	{
		// Appending '#' keeps sibling ids apart: for "rule", "rule#1" matches but "rule2#1" does
		// not.
		return UModels.getTaintedDataModelFactory(new StartsWithMatcher(sCompleteId + '#'));
	}

	/**
	 * Gets stream pointing to rules models file that is bundled with a specified name.
	 *
	 * @param name model file name to get
	 * @return stream for the model file or <code>null</code>
	 */
	public static InputStream getModelStream( String name )
	{
		// The leading '/' resolves the path from the classpath root, not from this class's
		// package. The result is null when no such resource exists.
		return FABuiltinRulesProvider.class.getResourceAsStream( _RULES_MODELS_LOCATION + name );
	}
	
	/**
	 * Gets stream pointing to global models file that is bundled with a specified name.
	 *
	 * @param name model file name to get
	 * @return stream for the model file or <code>null</code>
	 */
	public static InputStream getGlobalModelStream( String name )
	{
		return FABuiltinRulesProvider.class.getResourceAsStream( _GLOBAL_MODELS_LOCATION + name );
	}

}
