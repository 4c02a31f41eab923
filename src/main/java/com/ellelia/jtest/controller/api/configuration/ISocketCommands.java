package com.ellelia.jtest.controller.api.configuration;

/**
 * Commands and properties used in communication between a client (agent)
 * and the analysis engine JVM (server). Instead of exiting after each
 * analysis, the engine can wait for further commands till
 * {@link #SHUTDOWN_CMD} is sent.<br>
 * Schema: agent [client] - jvm [server]<br>
 */
public interface ISocketCommands {

  /**
   * Command executed by agent.<br>
   * Inform jvm that the next analysis/testing process will be administrated.
   */
  public final static String START_ANALYSIS_CMD = "START_ANALYSIS";

  /**
   * Command values are matched as plain strings. Changing any of them requires the agent and the
   * server to change together.
   */
  public final static String KEEP_ALIVE_CMD = "KEEP_ALIVE";

  /**
   * Command executed by agent.<br>
   * Inform jvm about end of testing session and should do the shutdown.
   */
  public final static String SHUTDOWN_CMD = "SHUTDOWN";

  /**
   * Command returned by server each time the analysis is successfully finished
   * or failed. It means that the client can send <code>START_ANALYSIS</code>
   * commands again, or <code>SHUTDOWN</code> when no more analyses will
   * ask for.
   */
  public final static String JOB_DONE = "JOB_DONE";

  /**
   * Command sent in the same channel as the other commands, so it shares their string matching.
   */
  public final static String APPLY_PROPERTY = "APPLY_PROPERTY";

  /**
   * Same string contract as the other commands: both sides must use this exact value.
   */
  public final static String CONTROLLER_READY_CMD = "CONTROLLER_READY";

  /**
   * Set and defined by server. Its a port value, on which is running this
   * server.
   */
  public final static String JTEST_IDE_LOCAL_PORT_SYSTEM_PROPERTY = "jtest.ide.local.port";

  /**
   * Single analysis engine process will wait for data max N seconds.
   */
  public static final String WAITING_ENGINE_TIMEOUT = "jtest.waiting.engine.timeout";
  /**
   * Value in seconds: 60 * 60 = 3600, i.e. the engine waits up to one hour for data.
   */
  public static final int DEFAULT_WAITING_ENGINE_TIMEOUT = 60 * 60;

  /**
   * Control if Jtest analysis engine process will disable waiting logic.
   */
  public static final String DISABLE_WAITING_ENGINE = "jtest.waiting.engine.disable";

  /**
   * Determines whether jtest analysis engine should run as persistent process
   * or terminate after the finish of analysis.
   */
  public static final String ENABLE_FULL_SERVER_MODE = "jtest.server.mode.enable";

  /**
   * Default value of {@link #ENABLE_FULL_SERVER_MODE} system property when it is missing.
   */
  public static final String ENABLE_FULL_SERVER_MODE_DEFAULT = "true";
}
