package com.ellelia.jtest.ide;

import com.ellelia.jtest.controller.api.configuration.ISocketCommands;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IDE that drives the program in server mode (the IDE cannot be had here). It listens on a
 * loopback port, takes the one connection of the controller (started with <code>-Djtest.ide.local.port=P</code>),
 * waits for CONTROLLER_READY before each command it was given, sends the commands (APPLY_PROPERTY k=v,
 * START_ANALYSIS runId, KEEP_ALIVE, SHUTDOWN) with writeUTF and prints every answer it reads with readUTF
 * ("&lt; CONTROLLER_READY", "&lt; JOB_DONE runId exitCode") and every command it sends ("&gt; ...").
 * <p>
 * Usage: <code>IdePeerStandIn port [command [argument]]...</code>; port 0 takes a free port, which is printed.
 */
public class IdePeerStandIn implements AutoCloseable
{
  private static final int _ACCEPT_TIMEOUT_MS = 120000;

  private final ServerSocket _serverSocket;

  public IdePeerStandIn( int iPort ) throws IOException
  {
    _serverSocket = new ServerSocket( iPort, 1, InetAddress.getLoopbackAddress() );
    _serverSocket.setSoTimeout( _ACCEPT_TIMEOUT_MS );
  }

  public int getPort()
  {
    return _serverSocket.getLocalPort();
  }

  /**
   * Accepts the controller's connection and sends the commands, each with its argument where it takes one
   * (START_ANALYSIS, APPLY_PROPERTY), each once the controller is ready. Returns when the controller closed the
   * connection after SHUTDOWN, or after the answer to the last command when no SHUTDOWN was given.
   */
  public void talk( List<String> commands, PrintStream out ) throws IOException
  {
    try( Socket socket = _serverSocket.accept();
         DataInputStream input = new DataInputStream( socket.getInputStream() );
         DataOutputStream output = new DataOutputStream( socket.getOutputStream() ) )
    {
      out.println( "connected: " + socket.getRemoteSocketAddress() );
      boolean bReady = false;
      for( int i = 0; i < commands.size(); i++ ) {
        if( !bReady ) {
          if( !awaitReady( input, out ) ) {
            return;
          }
          bReady = true;
        }
        String sCommand = commands.get( i );
        output.writeUTF( sCommand );
        String sLine = "> " + sCommand;
        if( takesArgument( sCommand ) ) {
          String sArgument = commands.get( ++i );
          output.writeUTF( sArgument );
          sLine += " " + sArgument;
        }
        output.flush();
        out.println( sLine );
        // After these the controller runs a job or stops; anything else keeps it waiting for more.
        if( ISocketCommands.START_ANALYSIS_CMD.equals( sCommand ) || ISocketCommands.SHUTDOWN_CMD.equals( sCommand ) ) {
          bReady = false;
        }
      }
      // Reads the answer to the last command: JOB_DONE and the next CONTROLLER_READY, or the end after SHUTDOWN.
      if( !bReady ) {
        awaitReady( input, out );
      }
    }
  }

  /**
   * Reads and prints answers until CONTROLLER_READY (true) or the end of the connection (false).
   */
  private static boolean awaitReady( DataInputStream input, PrintStream out ) throws IOException
  {
    while( true ) {
      String sAnswer;
      try {
        sAnswer = input.readUTF();
      } catch( EOFException exc ) {
        out.println( "connection closed by the controller" );
        return false;
      }
      if( ISocketCommands.JOB_DONE.equals( sAnswer ) ) {
        String sRunId = input.readUTF();
        String sExitCode = input.readUTF();
        out.println( "< " + sAnswer + " " + sRunId + " " + sExitCode );
        continue;
      }
      out.println( "< " + sAnswer );
      if( ISocketCommands.CONTROLLER_READY_CMD.equals( sAnswer ) ) {
        return true;
      }
    }
  }

  private static boolean takesArgument( String sCommand )
  {
    return ISocketCommands.START_ANALYSIS_CMD.equals( sCommand ) || ISocketCommands.APPLY_PROPERTY.equals( sCommand );
  }

  @Override
  public void close() throws IOException
  {
    _serverSocket.close();
  }

  public static void main( String[] args ) throws IOException
  {
    List<String> commands = new ArrayList<String>();
    for( int i = 1; i < args.length; i++ ) {
      String sCommand = args[i];
      if( !takesArgument( sCommand ) && !ISocketCommands.KEEP_ALIVE_CMD.equals( sCommand )
          && !ISocketCommands.SHUTDOWN_CMD.equals( sCommand ) ) {
        usage( "unknown command: " + sCommand );
        return;
      }
      if( takesArgument( sCommand ) && i + 1 >= args.length ) {
        usage( sCommand + " needs an argument" );
        return;
      }
      commands.add( sCommand );
      if( takesArgument( sCommand ) ) {
        commands.add( args[++i] );
      }
    }
    if( args.length == 0 ) {
      usage( "no port" );
      return;
    }
    try( IdePeerStandIn peer = new IdePeerStandIn( Integer.parseInt( args[0] ) ) ) {
      System.out.println( "listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + peer.getPort() );
      peer.talk( commands, System.out );
    }
  }

  private static void usage( String sProblem )
  {
    System.err.println( sProblem );
    System.err.println( "usage: IdePeerStandIn port [APPLY_PROPERTY k=v | START_ANALYSIS runId | KEEP_ALIVE | SHUTDOWN]..." );
    System.exit( 2 );
  }
}
