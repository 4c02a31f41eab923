package com.ellelia.jtest.flowanalyzer.configuration;

import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;

/**
 * Preferences used by Jtest Flow Analyzer
 */
public interface IJtestFlowAnalyzerPreferences extends IStaticAnalyzerPreferences {

  /**
   * Gets amount of graphs which will be processed during processing one group.<br>
   * <br>
   * This value depends on Parallel mode state ({@link #isGraphsParallelEnabled()}), the amount of testables and
   * the parallel preferences.
   * 
   * @return amount of graphs
   */
  public int getGraphGroupProcessingLimit();

  /**
   * Checks is model cache enabled.
   * 
   * @return <code>true</code> if models are cached otherwise <code>false</code>
   */
  public boolean isModelCacheEnabled();

  /**
   * Gets amount of entries.
   * 
   * @return size of internal cache in memory
   */
  public int getModelsInMemorySize();

  /**
   * Gets if parallel graphs building is enabled.
   * 
   * @return <code>true</code> if parallel mode is enabled, <code>false</code> otherwise
   */
  public boolean isGraphsParallelEnabled();

}
