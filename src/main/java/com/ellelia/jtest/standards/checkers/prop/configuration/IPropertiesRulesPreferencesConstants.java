package com.ellelia.jtest.standards.checkers.prop.configuration;

/**
 * Manages the preferences storing names and default values.
 */
public interface IPropertiesRulesPreferencesConstants {

  /**
   * Preference key prefix handed to the superclass by PropAnalysisPreferences.
   */
  public static final String PREFIX = "prop";
}
