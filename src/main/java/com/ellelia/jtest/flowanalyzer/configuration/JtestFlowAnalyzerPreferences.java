/*
 * Reads the flow analyzer's settings from the inherited static-analyzer preference store, under
 * keys from IJtestFlowAnalyzerPreferencesConstants. Each getter looks up one key through the
 * inherited getInt, getBoolean or getString. The graph group limit is the one derived value: it
 * combines the configured limit with the testables count taken from the context at construction,
 * the parallel flag and the parallel preferences.
 */
package com.ellelia.jtest.flowanalyzer.configuration;

import com.ellelia.jtest.analyzer.AnalyzerPreferencesBuilder;
import com.ellelia.jtest.analyzer.PreferencesUtil;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.preferences.StaticAnalyzerPreferences;
import com.ellelia.jtest.standards.api.preferences.StaticAnalyzerPreferencesBuilder;

/**
 * Preferences used by Jtest Flow Analyzer
 */
public class JtestFlowAnalyzerPreferences extends StaticAnalyzerPreferences implements IJtestFlowAnalyzerPreferences {

  private final int _testablesAmout;

  /**
   * @param context
   */
  public JtestFlowAnalyzerPreferences(IJtestApplicationContext context) {
    // Keys are looked up under a prefix made by joining the common static-analyzer prefix with
    // "flow".
    super(context, AnalyzerPreferencesBuilder.concatPrefixes(new StaticAnalyzerPreferencesBuilder().commonPrefix(),
      IJtestFlowAnalyzerPreferencesConstants.PREFIX));
    // Read once from the context, so a later change in the context's testables count does not
    // affect getGraphGroupProcessingLimit.
    _testablesAmout = context.getTestablesAmount();
  }

  /**
   * @see com.ellelia.jtest.flowanalyzer.configuration.IJtestFlowAnalyzerPreferences#getGraphGroupProcessingLimit()
   */
  @Override
  public int getGraphGroupProcessingLimit() {
    int graphsLimit = getInt(IJtestFlowAnalyzerPreferencesConstants.GRAPHS_SIMULTANEOUS_PROCESSING_LIMIT);

    // PreferencesUtil does the actual calculation; this method only gathers its four inputs.
    return PreferencesUtil.calculateGroupProcessingLimit(
      graphsLimit,
      _testablesAmout,
      isGraphsParallelEnabled(),
      getParallelPreferences());
  }

  @Override
  public int getModelsInMemorySize() {
    return getInt(IJtestFlowAnalyzerPreferencesConstants.MODELS_IN_MEMORY_SIZE);
  }

  /**
   * Returns a constant false and reads no preference; isModelCacheEnabled is the getter that reads
   * MODELS_CACHE.
   */
  public boolean isCacheEnabled() {
    return false;
  }

  /**
   * @see com.ellelia.jtest.flowanalyzer.configuration.IJtestFlowAnalyzerPreferences#isGraphsParallelEnabled()
   */
  @Override
  public boolean isGraphsParallelEnabled() {
    return getBoolean(IJtestFlowAnalyzerPreferencesConstants.GRAPHS_PARALLEL_ENABLED);
  }

  @Override
  public boolean isModelCacheEnabled() {
    return getBoolean(IJtestFlowAnalyzerPreferencesConstants.MODELS_CACHE);
  }

  public String getExternalResourcesRootDir() {
    return getString(IJtestFlowAnalyzerPreferencesConstants.RES_ROOT_LOCATION);
  }
}
