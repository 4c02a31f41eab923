/*
 * Passes each key lookup unchanged to a preference store, adding no prefix or default of its own.
 * Instances are made only through build, which tries to open the store before wrapping it.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.xtest.preference.api.IParasoftPreferenceStore;
import com.ellelia.xtest.preference.api.PreferenceException;

class PreferencesContainer implements IPreferencesContainer
{
  @Override
  public boolean getBoolean( String sKey_ )
  {
    return _store.getBoolean( sKey_ );
  }

  @Override
  public int getInt( String sKey_ )
  {
    return _store.getInt( sKey_ );
  }

  @Override
  public IParasoftPreferenceStore getPreferenceStore()
  {
    return _store;
  }

  @Override
  public String getString( String sKey_ )
  {
    return _store.getString( sKey_ );
  }

  private PreferencesContainer( IParasoftPreferenceStore preferenceStore_ )
  {
    _store = preferenceStore_;
  }


  /**
   * If opening fails, the PreferenceException is only logged and the container is returned anyway,
   * so later reads still go to that store.
   */
  static IPreferencesContainer build(IParasoftPreferenceStore preferenceStore_)
  {
    try
    {
      preferenceStore_.open();
    }
    catch( PreferenceException e )
    {
      StaticLogger.error(e);
    }

    return new PreferencesContainer( preferenceStore_ );
  }


  private final IParasoftPreferenceStore _store;
}
