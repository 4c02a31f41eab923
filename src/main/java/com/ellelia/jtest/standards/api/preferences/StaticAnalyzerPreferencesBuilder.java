/*
 * Creates static analyzer settings under a prefix built in two joins: commonPrefix joins the
 * general analyzer prefix with the static one, and build joins that result with the analyzer's own
 * prefix before it constructs StaticAnalyzerPreferences.
 */
package com.ellelia.jtest.standards.api.preferences;

import com.ellelia.jtest.analyzer.AnalyzerPreferencesBuilder;
import com.ellelia.jtest.analyzer.IAnalyzerPreferencesConstants;
import com.ellelia.jtest.analyzer.IPreferencesBuilder;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

/**
 * Builds the settings of a static analyzer under <code>jtest.analyzer.static.&lt;analyzer prefix&gt;</code>.
 */
public class StaticAnalyzerPreferencesBuilder implements IPreferencesBuilder<IStaticAnalyzerPreferences> {

  public static IStaticAnalyzerPreferences fromContext( IJtestApplicationContext context, String sAnalyzerPrefix ) {
    return AnalyzerPreferencesBuilder.fromContext( context, sAnalyzerPrefix, new StaticAnalyzerPreferencesBuilder() );
  }

  @Override
  public IStaticAnalyzerPreferences build( IJtestApplicationContext context, String sAnalyzerPrefix ) {
    // The constructor always gets the full joined prefix, never the bare analyzer part, and each
    // call makes a new settings object.
    return new StaticAnalyzerPreferences( context, AnalyzerPreferencesBuilder.concatPrefixes( commonPrefix(), sAnalyzerPrefix ) );
  }

  @Override
  public String commonPrefix() {
    return AnalyzerPreferencesBuilder.concatPrefixes( IAnalyzerPreferencesConstants.PREFIX, IStaticAnalyzerPreferencesConstants.PREFIX );
  }
}
