package com.ellelia.jtest.standards.checkers.rulewizard.configuration;

/**
 * Constants used in Rule Wizard preferences.
 */
public interface IRuleWizardPreferencesConstants {
 
  /** Preferences key prefix */
  String PREFIX = "rulewizard";
}
