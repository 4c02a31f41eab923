/*
 * Adapts the logging API's generic level-based calls to four abstract methods, debug, info, warn
 * and error, that subclasses implement. Both log overloads are final and send numeric level codes
 * the same way. Codes 2, 4, 8 and 256 go to debug, 16 to info, 32 to warn, and 64 and 128 to
 * error. Any other code is silently dropped. Suppliers are passed through as the object without
 * being evaluated here.
 */
package com.ellelia.jtest.plugin.logging;

import com.ellelia.xtest.logging.api.ILoggerHandler;
import com.ellelia.xtest.logging.api.ParasoftLevel;

import java.util.function.Supplier;

public abstract class AbstractPluginLogger implements ILoggerHandler {

  @Override
  public String getName() {
    return getClass().getName();
  }

  @Override
  public final void log( String sWrapperClassName, ParasoftLevel level, Object object,
      Throwable throwable ) {
    switch( level.getLevel() ) {
      case 2:
      case 4:
      case 8:
      case 256:
        debug( object, throwable );
        break;
      case 16:
        info( object, throwable );
        break;
      case 32:
        warn( object, throwable );
        break;
      case 64:
      case 128:
        error( object, throwable );
        break;
      default:
        break;
    }
  }
  

  @Override
  public final void log( String sWrapperClassName, ParasoftLevel level,
      Supplier supplier, Throwable throwable ) {
    switch( level.getLevel() ) {
      case 2:
      case 4:
      case 8:
      case 256:
        debug( supplier, throwable );
        break;
      case 16:
        info( supplier, throwable );
        break;
      case 32:
        warn( supplier, throwable );
        break;
      case 64:
      case 128:
        error( supplier, throwable );
        break;
      default:
        break;
    }
  }

	public abstract void debug( Object object, Throwable throwable );

	public abstract void info( Object object, Throwable throwable );

	public abstract void warn( Object object, Throwable throwable );

	public abstract void error( Object object, Throwable throwable );
  
}
