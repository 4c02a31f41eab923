/*
 * Ties the static-rules analyzer preferences to the properties analyzer by passing the "prop"
 * prefix and the application context to the shared superclass. PropertiesRulesAnalyzerService
 * builds one of these for each context.
 */
package com.ellelia.jtest.standards.checkers.prop.configuration;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.configuration.StaticRulesAnalyzerPreferences;

/**
 * Manages properties analysis preferences.
 */
public class PropAnalysisPreferences extends StaticRulesAnalyzerPreferences {

  public PropAnalysisPreferences(IJtestApplicationContext appContext) {
    super(appContext, IPropertiesRulesPreferencesConstants.PREFIX);
  }
}
