package com.ellelia.xtest.common.console;

import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.common.api.console.IConsoleService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.PrintStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Consoles over the standard output. The preference {@value #VERBOSITY_KEY} sets what they print:
 * "low" prints only messages of HIGH severity, "normal" (the default) those of NORMAL and HIGH,
 * "high" all messages.
 */
public class StdoutConsoleService implements IConsoleService
{
  public static final String VERBOSITY_KEY = "console.verbosity.level"; //$NON-NLS-1$

  private final MessageSeverity _minSeverity;

  public StdoutConsoleService( MessageSeverity minSeverity )
  {
    _minSeverity = minSeverity;
  }

  @Override
  public IConsole getConsole( String sName )
  {
    return new StdoutConsole( sName, _minSeverity );
  }

  /**
   * @return the least severity that a console of the given verbosity prints
   */
  static MessageSeverity getMinSeverity( String sVerbosity )
  {
    if( sVerbosity == null ) {
      return MessageSeverity.NORMAL;
    }
    String sLevel = sVerbosity.trim().toLowerCase( Locale.ENGLISH );
    if( "high".equals( sLevel ) ) { //$NON-NLS-1$
      return MessageSeverity.LOW;
    }
    if( "low".equals( sLevel ) ) { //$NON-NLS-1$
      return MessageSeverity.HIGH;
    }
    return MessageSeverity.NORMAL;
  }

  /**
   * Makes the console service of a context, with the verbosity of its preferences.
   */
  public static class Factory implements IConsoleService.Factory
  {
    @Override
    public IConsoleService getService( IParasoftServiceContext context )
    {
      Properties preferences = context != null ? context.getPreferences() : null;
      String sVerbosity = preferences != null ? preferences.getProperty( VERBOSITY_KEY ) : null;
      return new StdoutConsoleService( getMinSeverity( sVerbosity ) );
    }
  }

  /**
   * A console over the standard output. Messages below its least severity are left out; a message
   * without severity counts as NORMAL.
   */
  public static class StdoutConsole implements IConsole
  {
    private static final int _SEPARATOR_LENGTH = 80;

    private final String _sName;
    private final MessageSeverity _minSeverity;

    /**
     * A console of normal verbosity.
     */
    public StdoutConsole( String sName )
    {
      this( sName, MessageSeverity.NORMAL );
    }

    public StdoutConsole( String sName, MessageSeverity minSeverity )
    {
      _sName = sName;
      _minSeverity = minSeverity != null ? minSeverity : MessageSeverity.NORMAL;
    }

    public String getName()
    {
      return _sName;
    }

    private boolean isShown( MessageSeverity severity )
    {
      MessageSeverity actual = severity != null ? severity : MessageSeverity.NORMAL;
      return actual.compareTo( _minSeverity ) >= 0;
    }

    /**
     * Read at each write, so that a replaced System.out is used.
     */
    private static PrintStream out()
    {
      return System.out;
    }

    @Override
    public void write( String sMessage, MessageSeverity severity )
    {
      if( isShown( severity ) ) {
        out().print( sMessage );
        out().flush();
      }
    }

    @Override
    public void writeln( String sMessage )
    {
      writeln( sMessage, MessageSeverity.NORMAL );
    }

    @Override
    public void writeln( String sMessage, MessageSeverity severity )
    {
      if( isShown( severity ) ) {
        out().println( sMessage );
      }
    }

    @Override
    public void separator()
    {
      separator( MessageSeverity.NORMAL );
    }

    @Override
    public void separator( MessageSeverity severity )
    {
      if( isShown( severity ) ) {
        StringBuilder sb = new StringBuilder( _SEPARATOR_LENGTH );
        for( int i = 0; i < _SEPARATOR_LENGTH; i++ ) {
          sb.append( '-' );
        }
        out().println( sb );
      }
    }

    @Override
    public void clear()
    {
      // a stream cannot take back what it printed
    }

    @Override
    public void done()
    {
      out().flush();
    }
  }
}
