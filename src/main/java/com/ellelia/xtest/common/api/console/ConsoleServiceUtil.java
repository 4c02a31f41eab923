/*
 * Returns the console of a service context, or one shared console whose methods all do nothing, so
 * callers can write to the result without checking it for null.
 */
package com.ellelia.xtest.common.api.console;

import com.ellelia.xtest.common.api.IConsoleServiceContext;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * Console helpers.
 */
public final class ConsoleServiceUtil
{
  private ConsoleServiceUtil()
  {}

  /**
   * @return the console of the context, or a console that drops every message when the context
   *         has none; never null
   */
  public static IConsole getConsoleSafe( IParasoftServiceContext context )
  {
    // A null context fails this test too, so it also gets the fallback console.
    if( context instanceof IConsoleServiceContext ) {
      IConsole console = ((IConsoleServiceContext)context).getConsole();
      if( console != null ) {
        return console;
      }
    }
    return _NULL_CONSOLE;
  }

  /**
   * This console holds no state, so clear and done have no effect and the same instance can be
   * handed out to any number of callers.
   */
  private static final IConsole _NULL_CONSOLE = new IConsole() {

    @Override
    public void write( String sMessage, MessageSeverity severity )
    {}

    @Override
    public void writeln( String sMessage )
    {}

    @Override
    public void writeln( String sMessage, MessageSeverity severity )
    {}

    @Override
    public void separator()
    {}

    @Override
    public void separator( MessageSeverity severity )
    {}

    @Override
    public void clear()
    {}

    @Override
    public void done()
    {}
  };
}
