package com.ellelia.jtest.standards.api.preferences;

import com.ellelia.jtest.analyzer.AnalyzerPreferences;
import com.ellelia.jtest.analyzer.AnalyzerPreferencesBuilder;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;

/**
 * Settings of a static analyzer, read under its prefix (<code>jtest.analyzer.static.&lt;analyzer&gt;</code>).
 */
public class StaticAnalyzerPreferences extends AnalyzerPreferences implements IStaticAnalyzerPreferences, IStaticAnalyzerPreferencesConstants {

  /**
   * Global data collection is switched on by this preference.
   */
  private static final String _GLOBAL_ENABLED_KEY = "jtest.global.data.collector.enabled"; //$NON-NLS-1$

  private static final String _ENABLED = "enabled"; //$NON-NLS-1$

  private final IJtestApplicationContext _context;

  private IFormattingPreferences _formattingPreferences = null;

  public StaticAnalyzerPreferences( IJtestApplicationContext context, String sAnalyzerPrefix ) {
    super( AnalyzerPreferencesBuilder.fromContext( context ), context, sAnalyzerPrefix );
    _context = context;
  }

  @Override
  public boolean isCacheEnabled() {
    return Boolean.TRUE.toString().equalsIgnoreCase( getString( CACHING_ENABLED ) );
  }

  /**
   * @return the group timeout in minutes, one day when not set
   */
  @Override
  public int getGroupTimeout() {
    int iTimeout = getInt( GROUP_TIMEOUT );
    return iTimeout > 0 ? iTimeout : DEFAULT_GROUP_TIMEOUT;
  }

  @Override
  public synchronized IFormattingPreferences getFormattingSettings() {
    if( _formattingPreferences == null ) {
      _formattingPreferences = FormattingPreferences.build( _context );
    }
    return _formattingPreferences;
  }

  /**
   * @return false only when <code>&lt;prefix&gt;.enabled</code> is false
   */
  @Override
  public boolean isAnalyzerEnabled() {
    return !Boolean.FALSE.toString().equalsIgnoreCase( getString( _ENABLED ) );
  }

  @Override
  public boolean isGlobalAnalyzerEnabled() {
    return Boolean.TRUE.toString().equalsIgnoreCase( _context.getPreference( _GLOBAL_ENABLED_KEY ) );
  }
}
