/*
 * Ties the shared static-rules analyzer preferences to the Rule Wizard key prefix.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.configuration;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.configuration.StaticRulesAnalyzerPreferences;

/**
 * Preferences of RuleWizard Engine running.
 */
public class RuleWizardPreferences extends StaticRulesAnalyzerPreferences {

  /**
   * Hands the Rule Wizard prefix constant, together with the application context, to the shared
   * base class.
   */
  public RuleWizardPreferences( IJtestApplicationContext configuration ) {
    super( configuration, IRuleWizardPreferencesConstants.PREFIX );
  }

}
