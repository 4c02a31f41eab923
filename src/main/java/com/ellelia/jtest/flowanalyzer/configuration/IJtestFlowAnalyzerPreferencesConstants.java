package com.ellelia.jtest.flowanalyzer.configuration;

/**
* Constants used by {@link JtestFlowAnalyzerPreferences}
*/
public interface IJtestFlowAnalyzerPreferencesConstants {

  /** Flow Analyzer scope */
  String PREFIX = "flow";

  /**
   * Group prefix; the trailing dot separates it from the key name, giving keys such as
   * graphs.parallel.processing.
   */
  String GRAPHS = "graphs."; //$NON-NLS-1$

  String MODELS = "models."; //$NON-NLS-1$

  /** Graph models cache */
  String MODELS_CACHE = MODELS + "cache.enabled"; //$NON-NLS-1$

  /** Graph models memory size */
  String MODELS_IN_MEMORY_SIZE = MODELS + "inMemorySize"; //$NON-NLS-1$

  /** Graphs group processing limit used by Flow Analysis */
  String GRAPHS_SIMULTANEOUS_PROCESSING_LIMIT = GRAPHS + "simultaneous.processing.limit"; //$NON-NLS-1$

  String GRAPHS_PARALLEL_ENABLED = GRAPHS + "parallel.processing"; //$NON-NLS-1$

  /**
   * Not under the graphs or models prefix, so this key is read as res.root.dir.
   */
  String RES_ROOT_LOCATION = "res.root.dir"; //$NON-NLS-1$
}
