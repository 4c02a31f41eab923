/*
 * Exposes coverage-analysis settings by wrapping analyzer preferences that are built from the
 * application context for the execution.coverage node. Every generic getter forwards its call
 * unchanged to that wrapped object, which is set once at construction and never replaced. The
 * coverage-specific queries add two lookups: the enabled flag comes from the test configuration,
 * while the synthetic-member flag is read as a key through the wrapped preferences.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.jtest.analyzer.AnalyzerPreferencesBuilder;
import com.ellelia.jtest.analyzer.IAnalyzerPreferences;
import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.xtest.common.parallel.ParallelPreferences;

/**
 * Preferences for coverage analysis.
 */
class CoveragePreferences implements ICoveragePreferences {
  
  /** Analyzer preferences wrapped by this object. Not <code>null</code>. */
  private final IAnalyzerPreferences _analyzerPreferences;
  
  /**
   * @param context Context object. Not <code>null</code>.
   */
  CoveragePreferences(IJtestApplicationContext context) {
    // Get analyzer preferences for 'Coverage' node in preferences tree for this context
    _analyzerPreferences = AnalyzerPreferencesBuilder.fromContext(context, "execution.coverage");
  }

  @Override
  public String getAnalyzerPrefix() {
    return _analyzerPreferences.getAnalyzerPrefix();
  }
  
  /**
   * Keys are passed through unchanged, so any prefixing or defaulting is left to the wrapped
   * preferences.
   */
  @Override
  public boolean getBoolean(String key) {
    return _analyzerPreferences.getBoolean(key);
  }
  
  @Override
  public int getGroupProcessingLimit() {
    return _analyzerPreferences.getGroupProcessingLimit();
  }
  
  @Override
  public int getInt(String key) {
    return _analyzerPreferences.getInt(key);
  }
  
  @Override
  public ParallelPreferences getParallelPreferences() {
    return _analyzerPreferences.getParallelPreferences();
  }
  
  @Override
  public int getSimultaneousProcessingLimit() {
    return _analyzerPreferences.getSimultaneousProcessingLimit();
  }
  
  @Override
  public String getString(String key) {
    return _analyzerPreferences.getString(key);
  }
  
  @Override
  public ITestConfigurationFacade getTestConfiguration() {
    return _analyzerPreferences.getTestConfiguration();
  }
  
  //---------------------------------------------------
  // Methods of ICoveragePreferences
  //---------------------------------------------------
  
  @Override
  public boolean isCoverageAnalyzerEnabled() {
    // The flag is read with its full dotted name from the test configuration, not through the
    // wrapped preferences' own key lookup.
    return getTestConfiguration().getBoolean("jtest.execution.coverage.enabled");
  }

  @Override
  public boolean isParallelEnabled() {
    return _analyzerPreferences.isParallelEnabled();
  }

  @Override
  public boolean showSyntheticMethods() {
    // The key is resolved exactly as if a caller had passed it to getBoolean on this object.
    return _analyzerPreferences.getBoolean("show.synthetic.members");
  }
}
