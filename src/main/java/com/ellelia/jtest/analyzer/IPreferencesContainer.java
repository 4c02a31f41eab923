/*
 * Typed read access to preference values by full key and to the underlying store, with a shared
 * empty array and two common key suffixes.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.xtest.preference.api.IParasoftPreferenceStore;

public interface IPreferencesContainer 
{
  IPreferencesContainer[]        EMPTY = new IPreferencesContainer[ 0 ];

  String                         VALUE_SUFFIX = "value";
  String                         ENABLED_SUFFIX = "enabled";

  boolean getBoolean( String sKey_ );

  int getInt( String sKey_);

  IParasoftPreferenceStore getPreferenceStore();

  String getString( String sKey_ );
}
