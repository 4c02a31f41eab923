/*
 * Passes test configuration reads and default settings straight to a preference store. When the
 * static verbose switch is on, it first logs each key with the value read or the default being
 * set. Logging never changes what is stored or returned.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.util.debug.VerboseDebug;
import com.ellelia.xtest.preference.api.IParasoftPreferenceStore;

class TestConfigurationFacade implements ITestConfigurationFacade, IJtestLogger {

  TestConfigurationFacade( IParasoftPreferenceStore store_ )
  {
    _store = store_;
  }

  @Override
  public boolean getBoolean( String sKey_ )
  {
    // When verbose is on, the store is read twice, once for the log line and once for the returned
    // value.
    if( _verbose.isEnabled() ) debug( "Test configuration facade: " + sKey_ + "=" + _store.getBoolean( sKey_ ) );
    return _store.getBoolean( sKey_ );
  }

  @Override
  public int getInt( String parameterKey_ )
  {
    if( _verbose.isEnabled() ) debug( "Test configuration facade: " + parameterKey_ + "=" + _store.getInt( parameterKey_ ) );
    return _store.getInt( parameterKey_ );
  }

  @Override
  public String getString( String parameterKey_ )
  {
    if( _verbose.isEnabled() ) debug( "Test configuration facade: " + parameterKey_ + "=" + _store.getString( parameterKey_ ) );
    return _store.getString( parameterKey_ );
  }

  @Override
  public void setDefault( String parameterKey_, boolean booleanValue_ )
  {
    // Logs the default being requested, not the value the store ends up holding for the key.
    if( _verbose.isEnabled() ) debug( "Test configuration facade default: " + parameterKey_ + "=" + booleanValue_  );
    _store.setDefault( parameterKey_, booleanValue_ );
  }

  @Override
  public void setDefault( String parameterKey_, int intValue_ )
  {
    if( _verbose.isEnabled() ) debug( "Test configuration facade default: " + parameterKey_ + "=" + intValue_  );
    _store.setDefault( parameterKey_, intValue_ );
  }

  @Override
  public void setDefault( String parameterKey_, String sStringValue_ )
  {
    if( _verbose.isEnabled() ) debug( "Test configuration facade default: " + parameterKey_ + "=" + sStringValue_  );
    _store.setDefault( parameterKey_, sStringValue_ );
  }
  
  /**
   * A single switch shared by every facade, so verbose logging is either on for all instances or
   * off for all.
   */
  private static final VerboseDebug _verbose     = new VerboseDebug( "DEBUG_RULE_DEFAULTS" );

  private final IParasoftPreferenceStore _store;
}
