/*
 * Builds a test configuration facade over a properties store made from the context's test
 * configuration. Any exception while opening the store is logged, and the facade is still built.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.preferences.PropertiesPreferenceStore;
import com.ellelia.xtest.preference.api.IParasoftPreferenceStore;

class TestConfigurationBuilder {

  static ITestConfigurationFacade build(IJtestApplicationContext context_)
  {
    PropertiesPreferenceStore preferenceStore =
    new PropertiesPreferenceStore( context_, context_.getTestConfiguration().getProperties() );
    try
    {
      preferenceStore.open();
    }
    catch( Exception e )
    {
      StaticLogger.error( e );
    }

    return build( preferenceStore );    
  }

  /**
   * Wraps the given store as it is, without opening it.
   */
  static ITestConfigurationFacade build(IParasoftPreferenceStore preferenceStore_)
  {
    return new TestConfigurationFacade( preferenceStore_ );
  }
}
