package com.ellelia.jtest.standards.metrics.analyzer.configuration;

/**
 * This class defines constants that are used in metrics analyser.
 */
public interface IMetricsAnalyzerPreferencesConstants {

  //[START] Metrics properties keys.

  public static final String PREFIX = "metrics";

  //[END] Metrics properties keys.

}
