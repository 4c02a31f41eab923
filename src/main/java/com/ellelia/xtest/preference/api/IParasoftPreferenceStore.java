/*
 * Declares a key-based preference store that reads values as strings, booleans or ints, registers
 * per-key defaults through matching overloads, and can fail to open with PreferenceException.
 */
package com.ellelia.xtest.preference.api;

/**
 * A store of typed preferences with defaults.
 */
public interface IParasoftPreferenceStore {

  void open() throws PreferenceException;

  String getString( String sKey );

  boolean getBoolean( String sKey );

  int getInt( String sKey );

  void setDefault( String sKey, String sValue );

  void setDefault( String sKey, boolean bValue );

  void setDefault( String sKey, int iValue );
}
