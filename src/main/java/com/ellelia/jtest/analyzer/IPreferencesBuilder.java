/*
 * Builds analyzer-specific preferences for a context and analyzer prefix, and reports a common
 * prefix.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

public interface IPreferencesBuilder<U extends IAnalyzerPreferences> {

  U build(IJtestApplicationContext config_, String sAnalyzerPrefix_ );

  String commonPrefix();
}
