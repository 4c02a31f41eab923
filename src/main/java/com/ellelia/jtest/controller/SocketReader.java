package com.ellelia.jtest.controller;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.ISocketCommands;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Client socket connected to a local server, used to exchange commands with it.
 * Protocol: sends CONTROLLER_READY message, waits for the server response.
 */
public class SocketReader implements IJtestLogger {

  private final Socket _socket;
  private final DataInput _input;
  private final DataOutput _output;

  public static final int _DEFAULT_SO_TIMEOUT_IN_SECONDS = 5;

  public static final String LOCALHOST_NAME = "localhost";

  /**
   * Constructor.
   */
  public SocketReader(Socket socket) throws IOException {
    this(socket, new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
  }

  /**
   * Constructor.
   */
  public SocketReader(Socket socket,
                      DataInput inputStream,
                      DataOutput outputStream) throws SocketException {

    _socket = socket;
    // 5 seconds timeout!
    _socket.setSoTimeout(_DEFAULT_SO_TIMEOUT_IN_SECONDS * 1000);

    _input = inputStream;
    _output = outputStream;
  }

  /**
   * Open client socket and connect to the local server.
   */
  public static SocketReader createLocalSocketReader() throws IOException {
    return createLocalSocketReader(getLocalHostAddresses(), getPortNumber());
  }

  /**
   * Creates a client socket and connects to the local server using
   * list of local host addresses and dedicated port number.
   *
   * @param cLocalHost - list of local host addresses, must be not null and not empty!
   * @param iPortNumber - local port number.
   * @return New reader associated with connected Socket.
   * @throws IOException
   */
  protected static SocketReader createLocalSocketReader(List<InetAddress> cLocalHost, int iPortNumber) throws IOException {
    Socket socket = null;

    if (cLocalHost == null || cLocalHost.isEmpty()) {
      throw new IllegalArgumentException("No local host address was found!");
    }

    IOException lastException = null;

    // Addresses are tried in order and the first successful connection wins. lastException is
    // non-null at the final throw because the list is non-empty and every failed pass sets it.
    for (Iterator<InetAddress> iter = cLocalHost.iterator(); iter.hasNext();) {
      InetAddress localhost = iter.next();
      StaticLogger.info("Creating socket and connecting to localhost: " + localhost + ", using port: " + iPortNumber);
      try {
        socket = new Socket(localhost, iPortNumber);
        return new SocketReader(socket, new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
      } catch (SocketException e) {
        // The socket may still be null when the constructor itself threw.
        closeSocket(socket);
        StaticLogger.warn("Cannot open socket for: " + localhost + ". Error: " + e.getMessage());
        lastException = e;
      } catch (IOException e) {
        closeSocket(socket);
        StaticLogger.warn("Cannot open socket for: " + localhost + ". Error: " + e.getMessage());
        lastException = e;
      }
    }
    throw lastException;
  }

  /**
   * Returns local host addresses: the one resolved using InetAddress.getLocalHost() followed by all addresses of "localhost".
   * @return List<InetAddress> containing the local host addresses.
   * @throws UnknownHostException
   */
  protected static List<InetAddress> getLocalHostAddresses() throws UnknownHostException {
    ArrayList<InetAddress> cAddress = new ArrayList<InetAddress>();
    // The resolved local host comes first and may repeat a loopback address. A repeat is simply
    // tried again.
    cAddress.add(InetAddress.getLocalHost());
    cAddress.addAll(Arrays.asList(InetAddress.getAllByName(LOCALHOST_NAME)));
    return cAddress;
  }

  private static int getWaitingEngineTimeoutLog()
  {
    int iWaitingEngineTimeout = getWaitingEngineTimeout();
    StaticLogger.debug( "Waiting engine timeout is set to: " + iWaitingEngineTimeout + " [ms]" );
    return iWaitingEngineTimeout;
  }

  /**
   * Returns the number of seconds to wait the engine.
   *
   * @return The value of system property "jtest.waiting.engine.timeout" or 3600 if not set.
   */
  protected static int getWaitingEngineTimeout()
  {
    String sWaitingEngineTimeout = System.getProperty( ISocketCommands.WAITING_ENGINE_TIMEOUT );

    if ( sWaitingEngineTimeout != null && sWaitingEngineTimeout.trim().length() > 0 )
    {
      try
      {
        // The string is not trimmed here, so " 60" fails to parse and falls back to 3600. A
        // negative value makes the first timeout check pass at once, so the wait ends immediately
        // with a shutdown.
        return Integer.parseInt( sWaitingEngineTimeout );
      }
      catch ( final NumberFormatException nfe )
      {
        StaticLogger.warn( nfe );
      }
    }
    return ISocketCommands.DEFAULT_WAITING_ENGINE_TIMEOUT;
  }

  /**
   * Sends JOB_DONE signal with the run ID and the exit code.
   *
   * @param sRunId - run ID string.
   * @throws IOException
   */
  public void jobDone(String sRunId, int exitCode) throws IOException {
    debug("Sending command: " + ISocketCommands.JOB_DONE );
    _output.writeUTF(ISocketCommands.JOB_DONE);
    // writeUTF needs a non-null run ID. run() calls this only when one is set.
    _output.writeUTF(sRunId);
    // The exit code is sent as decimal text, for example 0 as "0".
    _output.writeUTF(String.valueOf(exitCode));
  }

  /**
   * Sends CONTROLLER_READY and waits for the release command, collecting properties sent before it.
   * KEEP_ALIVE messages keep the wait going until the engine timeout (in seconds) is exceeded.
   * @return RunDesc containing the run ID and settings, or a shutdown command.
   * @throws IOException
   */
  public RunDesc waitForReleaseSignal() throws IOException {
    debug("Sending command: " + ISocketCommands.CONTROLLER_READY_CMD);
    _output.writeUTF(ISocketCommands.CONTROLLER_READY_CMD);
    debug(ISocketCommands.CONTROLLER_READY_CMD + " command sent. Waiting for: " + ISocketCommands.START_ANALYSIS_CMD + " command");
    String sCommand = null;
    // Both timeout and waitingTime are in seconds. With 3600, KEEP_ALIVE messages can prolong the
    // wait for up to an hour.
    long timeout = getWaitingEngineTimeoutLog();
    long waitingTime = 0;
    long startTime = System.currentTimeMillis();
    Map<String, String> settingsMap = new HashMap<String, String>();
    while (true) {
        // waitingTime changes only on KEEP_ALIVE, so APPLY_PROPERTY messages never bring the
        // timeout closer.
        if (waitingTime > timeout) {
            debug("Waiting time exceeded, exiting from application");
            return RunDesc.shutdownCommand();
        }
        sCommand = _input.readUTF();
        if ( ISocketCommands.KEEP_ALIVE_CMD.equals(sCommand)) {
            // only keep-alive messages advance the elapsed waiting time
            waitingTime = (System.currentTimeMillis() - startTime) / 1000;
            continue;
        }
        else if ( ISocketCommands.SHUTDOWN_CMD.equals(sCommand) ) {
            // exit without handling release command
            debug(MessageFormat.format("Got: {0} command, exiting...", sCommand));
            return RunDesc.shutdownCommand();
        }
        else if ( ISocketCommands.APPLY_PROPERTY.equals(sCommand) ) {
            String sKeyValue = _input.readUTF();
            debug(MessageFormat.format("Got: {0} command, property to apply: {1}", ISocketCommands.APPLY_PROPERTY, sKeyValue));
            readProperty(sKeyValue, settingsMap);
            // read next command
        }
        else {
            // Any command other than those above ends the loop. Only START_ANALYSIS produces a
            // run; anything else gives a shutdown and the collected settings are dropped.
            break;
        }
    }
    String sRunId = null;
    // stop checking on any other command.
    if (ISocketCommands.START_ANALYSIS_CMD.equals(sCommand)) {
        sRunId = _input.readUTF();
        debug(MessageFormat.format("Got: {0} command for runId={1} and following settings: {2}", ISocketCommands.START_ANALYSIS_CMD, sRunId, settingsMap));
    }
    return sRunId != null ? RunDesc.startAnalysisCommand(sRunId, settingsMap) : RunDesc.shutdownCommand();
  }
  
  private static void readProperty(String sCommand, Map<String, String> settings) {
    // The string splits at the first '='. "a=b=c" gives key "a" and value "b=c", "a=" gives an
    // empty value, and a later duplicate key replaces the earlier one.
    int equalIndex = sCommand.indexOf("=");
    if (equalIndex >= 0 && equalIndex != sCommand.length()) {
      String sKey = sCommand.substring(0, equalIndex);
      String sValue = sCommand.substring(equalIndex + 1);
      settings.put(sKey, sValue);
    } else {
      StaticLogger.warnTrace(MessageFormat.format("Got unknown command: >{0}<", sCommand));
    }
  }

  /**
   * Returns port number from system properties.
   *
   * @return The value of system property "jtest.ide.local.port" or -1 if not set.
   *
   * @throws IllegalArgumentException if port number is not the valid one.
   */
  private static int getPortNumber() throws IllegalArgumentException
  {
    final String sPortNumber = System.getProperty( ISocketCommands.JTEST_IDE_LOCAL_PORT_SYSTEM_PROPERTY );

    if ( sPortNumber != null && sPortNumber.trim().length() > 0 )
    {
      try
      {
        int iPort = Integer.parseInt( sPortNumber );
        // Only ports 1024 to 65535 are accepted. An out-of-range or unparseable value throws
        // below, while an unset or blank property returns -1.
        if (iPort >= 1024 && iPort <= 65535) {
          return iPort;
        }
      }
      catch ( final NumberFormatException nfe )
      {
        StaticLogger.warn(nfe);
      }

      throw new IllegalArgumentException(MessageFormat.format("Got invalid port number {0} in property:{1}", sPortNumber, ISocketCommands.JTEST_IDE_LOCAL_PORT_SYSTEM_PROPERTY));
    }
    
    return -1;
  }

  /**
   * Returns true if the waiting mode is on, i.e. if system property "jtest.ide.local.port" is set.
   *
   * @return true if the waiting mode is on, false otherwise,
   *         i.e. if system property "jtest.ide.local.port" is not set.
   */
  public static boolean isWaitingModeOn() {
    // An invalid port throws IllegalArgumentException instead of returning false.
    if (getPortNumber() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Close connection associated with the input steam in a Socket.
   */
  public synchronized void closeConnection() {
    // The casts hold for readers built by the one-argument constructor or by
    // createLocalSocketReader. The socket is closed afterwards either way.
    if (_input != null && _output != null) {
      try {
        ((DataOutputStream)_output).close();
      } catch (IOException e) {
        // ignore the exception
      }
      try {
        ((DataInputStream)_input).close();
      } catch (IOException e) {
        // ignore the exception
      }
    }
    closeSocket(_socket);
  }

  private static void closeSocket(Socket socket) {
    try {
      // A null socket is allowed, for when a connection attempt failed before one existed.
      if (socket != null && !socket.isClosed()) {
        socket.close();
      }
    } catch (IOException e) {
      // ignore the exception
    }
  }

  /** Keeps data from RunDesc */
  public static final class RunDesc {
    public final String runId;
    public final Map<String, String> settings;
    public final String command;

    private RunDesc(String runId, Map<String, String> settings, String command) {
      this.runId = runId;
      this.settings = settings;
      this.command = command;
    }

    public boolean isShutdown() {
      return ISocketCommands.SHUTDOWN_CMD.equals(command);
    }

    /** Factory method - creates RunDesc - shutdown command. */
    public static RunDesc shutdownCommand() {
      return new RunDesc(null, Collections.<String, String>emptyMap(), ISocketCommands.SHUTDOWN_CMD);
    }

    /** Factory method - creates RunDesc - START_ANALYSIS command. */
    public static RunDesc startAnalysisCommand(String sRunId, Map<String, String> settingsMap) {
      // The map is stored as given. shutdownCommand uses an immutable empty map, so callers should
      // only read settings.
      return new RunDesc(sRunId, settingsMap, ISocketCommands.START_ANALYSIS_CMD);
    }
  }
}
