package com.ellelia.jtest.standards.checkers.xml.preferences;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.configuration.StaticRulesAnalyzerPreferences;

/**
 * Utility class responsible for querying analyzers configuration for XML analysis.
 */
public class XmlAnalysisPreferences extends StaticRulesAnalyzerPreferences
{
  /**
   * Creates preferences object.
   * 
   * @param config
   *          configuration to read from
   */
  public XmlAnalysisPreferences( IJtestApplicationContext config )
  {
    // Ties this object to the settings prefix from IXmlAnalyzerPreferencesConstants.
    super( config, IXmlAnalyzerPreferencesConstants.PREFIX );
  }
}
