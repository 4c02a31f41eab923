/*
 * Hands out one shared context-help handler per handler class, keyed by the class's name in a
 * synchronized map. getContextHelp looks the name up and, on a miss, builds the handler once
 * through its no-argument constructor and caches it; a null class or a failed construction ends in
 * IllegalArgumentException.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ContextHelpFactory {
  private static final ParasoftLogger LOGGER = ParasoftLogger.getLogger( ContextHelpFactory.class );
  
  private static final Map<String,AbstractContextHelp> _LOADER = Collections.synchronizedMap( new HashMap<String,AbstractContextHelp>() );
  
  private ContextHelpFactory() { }

  private static AbstractContextHelp registerContextHelp( Class handlerClass ) {
    String name = handlerClass.getName();
    if( _LOADER.containsKey( name ) ) {
      LOGGER.error( "Context Help is already existed : " + name + " (" + handlerClass.getName() + ')' );
    }
    try {
      // The class needs an accessible no-argument constructor and must extend AbstractContextHelp;
      // otherwise the exception is logged and turned into IllegalArgumentException below.
      AbstractContextHelp handler = (AbstractContextHelp) handlerClass.newInstance();
      _LOADER.put( name, handler );
      return handler;
    }
    catch( Exception e ) {
      LOGGER.error( e );
    }
    throw new IllegalArgumentException( MessageFormat.format( "Cannot register context help loader {0}", handlerClass ) );
  }
  
  public static AbstractContextHelp getContextHelp( Class handlerClass ) {
    if( handlerClass != null ) {
      String name = handlerClass.getName();
      AbstractContextHelp handler;
      // Locking the map itself makes lookup plus registration atomic, so two threads asking for
      // the same class get one instance.
      synchronized( _LOADER ) {
        handler = _LOADER.get( name );
        if( handler == null ) {
          handler = registerContextHelp( handlerClass );
        }
      }
      return handler;
    }
    throw new IllegalArgumentException( "Cannot get context help loader for null class instance" );
  }
  
}
