/*
 * Wraps the static analyzer preferences built from the context for one analyzer prefix. Every
 * getter except getRulesFilter delegates to them. The rules filter is chosen once, in the
 * constructor, from the test configuration's skipUnifiedRulesFiltering property. It either only
 * requires a rule to be enabled in the test configuration, or also runs it through
 * UnifiedRulesFilter so that rules duplicated within a unified rule's run are dropped.
 */
package com.ellelia.jtest.standards.configuration;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;
import com.ellelia.jtest.standards.api.preferences.IStaticRulesAnalyzerPreferences;
import com.ellelia.jtest.standards.api.preferences.StaticAnalyzerPreferencesBuilder;
import com.ellelia.jtest.standards.api.rules.IRulesFilter;
import com.ellelia.xtest.common.parallel.ParallelPreferences;

public class StaticRulesAnalyzerPreferences implements IStaticRulesAnalyzerPreferences {
  
  private final IRulesFilter _rulesFilter;
  private final IStaticAnalyzerPreferences _staticAnalyzerPreferences;
  
  protected StaticRulesAnalyzerPreferences( IJtestApplicationContext context, String sAnalyzerPrefix ) {
    _staticAnalyzerPreferences = StaticAnalyzerPreferencesBuilder.fromContext( context, sAnalyzerPrefix );
    // The property defaults to "false" and is compared ignoring case, so "TRUE" skips unified
    // filtering while a missing value or "yes" keeps it.
    String skipUnifiedRulesFiltering = context.getTestConfiguration().getProperties().getProperty( "skipUnifiedRulesFiltering", "false" );
    if ( "true".equalsIgnoreCase( skipUnifiedRulesFiltering ) ) {
    _rulesFilter = new EnabledRulesFilter( _staticAnalyzerPreferences.getTestConfiguration() );
    } else {
      // AndRulesFilter checks the enabled filter first and stops on false, so the unified filter
      // is consulted only for rules the test configuration enables.
      _rulesFilter = new AndRulesFilter(new EnabledRulesFilter(_staticAnalyzerPreferences.getTestConfiguration()),
              new UnifiedRulesFilter(context));
    }
  }
  
  public String getAnalyzerPrefix() {
    return _staticAnalyzerPreferences.getAnalyzerPrefix();
  }

  public boolean getBoolean( String sKey ) {
    return _staticAnalyzerPreferences.getBoolean( sKey );
  }

  public IFormattingPreferences getFormattingSettings() {
    return _staticAnalyzerPreferences.getFormattingSettings();
  }

  public int getGroupProcessingLimit() {
    return _staticAnalyzerPreferences.getGroupProcessingLimit();
  }

  public int getInt( String sKey ) {
    return _staticAnalyzerPreferences.getInt( sKey );
  }

  public ParallelPreferences getParallelPreferences() {
    return _staticAnalyzerPreferences.getParallelPreferences();
  }

  @Override
  public synchronized IRulesFilter getRulesFilter() {
    return _rulesFilter;
  }

  public int getSimultaneousProcessingLimit() {
    return _staticAnalyzerPreferences.getSimultaneousProcessingLimit();
  }
  
  public int getGroupTimeout() {
    return _staticAnalyzerPreferences.getGroupTimeout();
  }

  public String getString( String sKey ) {
    return _staticAnalyzerPreferences.getString( sKey );
  }

  @Override
  public ITestConfigurationFacade getTestConfiguration() {
    return _staticAnalyzerPreferences.getTestConfiguration();
  }

  public boolean isCacheEnabled() {
    return _staticAnalyzerPreferences.isCacheEnabled();
  }

  public boolean isParallelEnabled() {
    return _staticAnalyzerPreferences.isParallelEnabled();
  }

  @Override
  public boolean isAnalyzerEnabled() {
    return _staticAnalyzerPreferences.isAnalyzerEnabled();
  }

  public boolean isGlobalAnalyzerEnabled() {
    return _staticAnalyzerPreferences.isGlobalAnalyzerEnabled();
  }
  
}
