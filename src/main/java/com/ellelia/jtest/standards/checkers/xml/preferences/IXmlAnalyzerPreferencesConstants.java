package com.ellelia.jtest.standards.checkers.xml.preferences;

/**
 * Configuration settings keys used by <b>Jtest XML Analysis</b> package.
 */
public interface IXmlAnalyzerPreferencesConstants
{
  /**
   * Passed to StaticRulesAnalyzerPreferences, so changing it changes which settings XML analysis
   * reads.
   */
  public static final String PREFIX = "xml";
}
