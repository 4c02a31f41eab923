package com.ellelia.xtest.common.api.console;

import com.ellelia.xtest.common.api.MessageSeverity;

/**
 * The user-facing output of a run. Each message has a severity; a console may leave out messages
 * below its verbosity.
 */
public interface IConsole
{
  void write( String sMessage, MessageSeverity severity );

  void writeln( String sMessage );

  void writeln( String sMessage, MessageSeverity severity );

  void separator();

  void separator( MessageSeverity severity );

  void clear();

  /**
   * Called when the console will not be written to any more.
   */
  void done();
}
