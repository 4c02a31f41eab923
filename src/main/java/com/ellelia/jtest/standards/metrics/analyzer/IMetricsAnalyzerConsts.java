package com.ellelia.jtest.standards.metrics.analyzer;

/**
 * General constants declaration.
 */
@SuppressWarnings("nls")
public interface IMetricsAnalyzerConsts
{
  /** Name of metrics engine analyzer ID. */
  public final static String ANALYZER_ID = "com.ellelia.jtest.standards.metrics.analyzer";

  /** Message of engine analyzer. */
  public final static String ANALYZER_MESSAGE = "Jtest metrics analyzer service";

  /** Default version. */
  public final static String ANALYZER_DEFAULT_VERSION = "10.0";
}
