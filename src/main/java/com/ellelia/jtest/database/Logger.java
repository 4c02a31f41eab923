/*
 * Gives every class in this package one shared logger through a static getter.
 */
package com.ellelia.jtest.database;

import com.ellelia.xtest.logging.api.ParasoftLogger;

/**
 * Single ParasoftLogger for this package, named "com.ellelia.jtest.database".
 */
public final class Logger 
{
  //------------------------------------------------------------------------
  // public
  //------------------------------------------------------------------------
  
  public static ParasoftLogger getLogger() { return _LOGGER; }
  
  //------------------------------------------------------------------------
  // private
  //------------------------------------------------------------------------
  
  private Logger() 
  {
  }
  
  /**
   * Created at class load from this class's package name.
   */
  private static final ParasoftLogger _LOGGER = 
    ParasoftLogger.getLogger( Logger.class.getPackage().getName() );
  
}
