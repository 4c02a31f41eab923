/*
 * Supplies coverage settings by forwarding each generic analyzer query to a wrapped
 * IAnalyzerPreferences, and answering the three coverage questions itself. The public constructor
 * builds that wrapped object from the application context with the coverage prefix, while the
 * package-level constructor takes one directly. Coverage enablement is read from the test
 * configuration, monitor mode from the context's raw preferences, and synthetic-member display
 * from the wrapped preferences.
 */
package com.ellelia.jtest.coverage.common;

import com.ellelia.jtest.analyzer.AnalyzerPreferencesBuilder;
import com.ellelia.jtest.analyzer.IAnalyzerPreferences;
import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.coverage.api.ICoveragePreferencesConstants;
import com.ellelia.xtest.common.parallel.ParallelPreferences;

/**
 * Provides coverage analyzer preferences.
 */
public class CoveragePreferences implements ICoveragePreferences
{
  private final IAnalyzerPreferences   _analyzerPreferences;
  private final IJtestApplicationContext  _context;

  public CoveragePreferences( IJtestApplicationContext context )
  {
    // Builds the delegated analyzer preferences from the same context, handing the builder the
    // coverage prefix so they belong to the coverage analyzer.
    this( context, AnalyzerPreferencesBuilder.fromContext( context, ICoveragePreferencesConstants.PREFIX ) );
  }

  /*package*/CoveragePreferences( IJtestApplicationContext context, IAnalyzerPreferences analyzerPreferences )
  {
    _analyzerPreferences = analyzerPreferences;
    _context = context;
  }

  @Override
  public String getAnalyzerPrefix()
  {
    return _analyzerPreferences.getAnalyzerPrefix();
  }

  @Override
  public boolean getBoolean( String sKey )
  {
    return _analyzerPreferences.getBoolean( sKey );
  }

  @Override
  public int getGroupProcessingLimit()
  {
    return _analyzerPreferences.getGroupProcessingLimit();
  }

  @Override
  public int getInt( String sKey )
  {
    return _analyzerPreferences.getInt( sKey );
  }

  @Override
  public ParallelPreferences getParallelPreferences()
  {
    return _analyzerPreferences.getParallelPreferences();
  }

  @Override
  public int getSimultaneousProcessingLimit()
  {
    return _analyzerPreferences.getSimultaneousProcessingLimit();
  }

  @Override
  public String getString( String sKey )
  {
    return _analyzerPreferences.getString( sKey );
  }

  @Override
  public ITestConfigurationFacade getTestConfiguration()
  {
    return _analyzerPreferences.getTestConfiguration();
  }

  @Override
  public boolean isCoverageAnalyzerEnabled()
  {
    // This flag comes from the test configuration rather than the wrapped analyzer preferences, so
    // the full key is spelled out here.
    return getTestConfiguration().getBoolean( "jtest.execution.coverage.enabled" ); //$NON-NLS-1$
  }

  @Override
  public boolean isMonitorMode()
  {
    // A missing property defaults to "false", so monitor mode is off unless it is set.
    String option = _context.getPreferences().getProperty( "jtest.monitor", "false" ); //$NON-NLS-1$ //$NON-NLS-2$
    // The lowercased comparison accepts "TRUE" or "True", while any other text, such as "yes" or
    // "1", gives false.
    return option.toLowerCase().equals( "true" ); //$NON-NLS-1$
  }

  @Override
  public boolean isParallelEnabled()
  {
    return _analyzerPreferences.isParallelEnabled();
  }

  @Override
  public boolean showSyntheticMethods()
  {
    // The short key goes through the wrapped analyzer preferences, unlike the full key used for
    // the test-configuration lookup above.
    return _analyzerPreferences.getBoolean( ICoveragePreferencesConstants.SHOW_SYNTHETIC_MEMBERS );
  }
}
