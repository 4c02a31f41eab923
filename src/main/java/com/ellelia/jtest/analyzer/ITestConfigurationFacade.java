/*
 * Typed reads of test configuration values by key, and defaults for boolean, int and string keys.
 */
package com.ellelia.jtest.analyzer;

public interface ITestConfigurationFacade {

  boolean getBoolean( String sKey_ );

  int getInt( String sKey_ );

  String getString( String sKey_ );

  void setDefault( String sKey_, boolean bValue_ );

  void setDefault( String sKey_, int iValue_ );

  void setDefault( String sKey_, String sValue_ );
  
}
