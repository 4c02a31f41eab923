/*
 * Reads one analyzer's settings by joining the analyzer prefix, a dot and the key before looking
 * the result up in a shared preferences container. It also derives the group processing limit from
 * the simultaneous limit, the context's testable count and the parallel settings. It holds a test
 * configuration facade, built from the context unless the package-private constructor is given
 * one.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.parallel.ParallelPreferences;

public class AnalyzerPreferences implements IAnalyzerPreferences
{
  protected AnalyzerPreferences( IPreferencesContainer preferencesContainer_,
                                IJtestApplicationContext context_,
                                String sAnalyzerPrefix_) 
  {
    // Builds the facade from the context's test configuration properties; the package-private
    // constructor accepts a ready-made one.
    this( preferencesContainer_, context_, sAnalyzerPrefix_, TestConfigurationBuilder.build( context_ ) );
  }

  AnalyzerPreferences( IPreferencesContainer preferencesContainer_,
                       IJtestApplicationContext context_,
                       String sAnalyzerPrefix_, 
                       ITestConfigurationFacade testConfiguration_) 
  {
    _preferencesContainer = preferencesContainer_;
    _context = context_;
    _parallelPreferences = new ParallelPreferences(context_);
    _sAnalyzerPrefix = sAnalyzerPrefix_;
    _testConfiguration = testConfiguration_;
  }

  @Override
  public String getAnalyzerPrefix()
  {
    return _sAnalyzerPrefix;
  }

  @Override
  public boolean getBoolean( String sKey_ ) 
  {
    return _preferencesContainer.getBoolean( decorate( sKey_ ) );
  }

  @Override
  public int getGroupProcessingLimit() 
  {
    // With a limit of 100, 40 testables, parallel enabled and a maximum of 4 threads, the smaller
    // count 40 is divided by 4, giving 10.
    return PreferencesUtil.calculateGroupProcessingLimit( getSimultaneousProcessingLimit(),
                                                          _context.getTestablesAmount(),
                                                          isParallelEnabled(),
                                                          _parallelPreferences );
  }

  @Override
  public int getInt( String sKey_ )
  {
    return _preferencesContainer.getInt( decorate( sKey_ ) );
  }

  @Override
  public ParallelPreferences getParallelPreferences() 
  {
    return _parallelPreferences;
  }

  @Override
  public int getSimultaneousProcessingLimit()
  {
    // With prefix "jtest.analyzer.x", the key read is
    // "jtest.analyzer.x.simultaneous.processing.limit".
    return getInt( IAnalyzerPreferencesConstants.SIMULTANEOUS_PROCESSING_LIMIT_SUFFIX );
  }

  @Override
  public String getString(String key_)
  {
    return  _preferencesContainer.getString( decorate( key_ ) );
  }

  public ITestConfigurationFacade getTestConfiguration()
  {
    return _testConfiguration;
  }

  @Override
  public boolean isParallelEnabled() 
  {
    return getBoolean( IAnalyzerPreferencesConstants.PARALLEL_PROCESSING );
  }

  /**
   * Every typed getter goes through this method, so no raw key reaches the container.
   */
  private String decorate( String sKey_ )
  {
    return getAnalyzerPrefix() + "." + sKey_;
  }

  private final IPreferencesContainer _preferencesContainer;
  private final IJtestApplicationContext _context;
  private final String _sAnalyzerPrefix;
  private final ParallelPreferences _parallelPreferences;
  private final ITestConfigurationFacade _testConfiguration;
}
