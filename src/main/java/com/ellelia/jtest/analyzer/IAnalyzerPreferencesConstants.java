package com.ellelia.jtest.analyzer;

/**
 * Prefix definition for preference access.
 */
public interface IAnalyzerPreferencesConstants 
{
  /**
   * Common root for analyzer keys. AnalyzerPreferencesBuilder joins it to the analyzer prefix with
   * a dot.
   */
  String PREFIX                                       = "jtest.analyzer"; //$NON-NLS-1$

  /*
   * Key-suffix for simultaneous processing limit.
   * Required key is a concatenation two parts: prefix and suffix
   */
  String SIMULTANEOUS_PROCESSING_LIMIT_SUFFIX         = "simultaneous.processing.limit"; //$NON-NLS-1$
  
  /*
   * Key-suffix for parallel processing property.
   * Required key is a concatenation two parts: prefix and suffix
   */
  String PARALLEL_PROCESSING                          = "parallel.processing"; //$NON-NLS-1$
}
