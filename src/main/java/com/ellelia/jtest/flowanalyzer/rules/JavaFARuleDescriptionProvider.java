/*
 * Describes the flow analysis rule set to the configuration layer. It reports the flow analysis
 * analyzer id as both provider id and analyzer id, and gives the FlowAnalysis rule type. The only
 * file it supplies is the rules file, whose path is fixed at construction; the mapping,
 * deprecated-rules and source-directory lookups all return null.
 */
package com.ellelia.jtest.flowanalyzer.rules;

import com.ellelia.jtest.flowanalyzer.internal.osgi.FlowAnalysisService;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.RuleType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class JavaFARuleDescriptionProvider implements IRuleDescriptionProvider {
  /**
   * Assigned only by the constructor and read each time getRulesFile is called.
   */
  String _rulesFileLocation = null;

  public static final char SEPARATOR_CHAR = '.';

  /**
   * Constructor
   * 
   * @param rulesFileLocation
   *          rules file location
   */
  public JavaFARuleDescriptionProvider( String rulesFileLocation ) {
    _rulesFileLocation = rulesFileLocation;
  }

  @Override
  public String getProviderId() {
    return FlowAnalysisService._ANALYZER_INFO.getId();
  }

  @Override
  public String getAnalyzerId() {
    return FlowAnalysisService._ANALYZER_INFO.getId();
  }

  @Override
  public char getSeparator() {
    return '.';
  }

  @Override
  public URL getRulesFile() {
    try {
      // Going through File.toURI makes a relative path absolute against the working directory, so
      // the URL can still be resolved after the caller's context changes; a failed conversion is
      // logged and falls through to the null return.
      return (new File( _rulesFileLocation )).toURI().toURL();
    } catch( MalformedURLException me ) {
      Logger.getLogger().warn( "Cannot get Jtest rules file: " + _rulesFileLocation );
    }
    return null;
  }

  @Override
  public URL getMappingFile() {
    return null;
  }

  @Override
  public URL getDeprecatedRulesFile() {
    return null;
  }

  @Override
  public URL getRulesSourceDir() {
    return null;
  }

  @Override
  public RuleType getType() {
    return RuleType.FlowAnalysis;
  }
}
