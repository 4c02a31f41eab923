package com.ellelia.jtest.coverage.api;

import com.ellelia.jtest.analyzer.IAnalyzerPreferences;

/**
 * Provides coverage preferences.
 */
public interface ICoveragePreferences extends IAnalyzerPreferences
{
  /**
   * Checks if the synthetic members (default constructors or getters and setters for inner classes)
   * should be included in coverage analysis.
   * 
   * @return TRUE if the synthetic members should be included in the coverage analysis
   */
  boolean showSyntheticMethods();

  /**
   * Indicates if coverage analyzer is enabled in the current testing scope.
   * 
   * @return TRUE if coverage analyzer is enabled;
   */
  boolean isCoverageAnalyzerEnabled();

  /**
   * Indicates if running in the Server (monitor) mode.
   * 
   * @return TRUE if running in the Server mode.
   */
  boolean isMonitorMode();

}
