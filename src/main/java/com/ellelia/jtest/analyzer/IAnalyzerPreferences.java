/*
 * Read access to an analyzer's settings: typed lookups by key, the simultaneous and group
 * processing limits, parallel settings and the test configuration facade.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.xtest.common.parallel.ParallelPreferences;

public interface IAnalyzerPreferences 
{
  String getAnalyzerPrefix();
  
  boolean getBoolean( String sKey_ );

  int getGroupProcessingLimit();

  int getInt( String sKey_ );

  ParallelPreferences getParallelPreferences();

  int getSimultaneousProcessingLimit();

  String getString(String key_);

  ITestConfigurationFacade getTestConfiguration();

  boolean isParallelEnabled();

}
