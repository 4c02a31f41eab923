package com.ellelia.jtest.standards.api.preferences;

import com.ellelia.jtest.analyzer.IAnalyzerPreferences;

import javax.annotation.Nonnull;

/**
 * Preferences specific to the static analyzer.
 */
public interface IStaticAnalyzerPreferences extends IAnalyzerPreferences {

  /**
   * Returns true if caching is enabled. This interface fixes no default or source for the flag.
   */
  boolean isCacheEnabled();

  /**
   * Returns group analysis timeout in minutes.
   * 
   * @return group analysis timeout in minutes.
   */
  int getGroupTimeout();

  /**
   * Returns formatting preferences.
   * 
   * @return formatting preferences.
   */
  @Nonnull
  IFormattingPreferences getFormattingSettings();

  /**
   * Returns true if code analysis is enabled.
   * 
   * @return true if code analysis is enabled.
   */
  boolean isAnalyzerEnabled();

  /**
   * Checks whether global analysis is enabled. 
   * @return true if global analysis is enabled.
   */
  boolean isGlobalAnalyzerEnabled();

}
