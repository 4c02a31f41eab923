/*
 * Runs analysis jobs for a socket peer, one per pass of run, which repeats runImpl until the
 * keep-alive flag is cleared. executeFlow first waits on the SocketReader for a run description,
 * copies its settings into the arguments, runs the inherited flow and then disposes the
 * application context. After each job, run sends the run ID and exit code back, restores the
 * arguments from the snapshot taken at construction and forces garbage collection. A shutdown
 * reply, or an IOException while waiting, clears the flag, and the connection is closed and
 * observers are notified on exit.
 */
package com.ellelia.jtest.controller;

import com.ellelia.jtest.common.basic.constants.CQADisabledRules;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IDisposableContext;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.context.IContextService;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.util.XProfilerUtil;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Controller that performs multiple requests but stops when Jtest shuts down the socket connection.
 */
public class ServerModeController extends Controller implements IJtestLogger
{
  private SocketReader _socketReader;

  /**
   * Snapshot of the constructor's properties, so settings applied by one job do not carry over
   * into the next.
   */
  private final Properties _originalProperties;
  /**
   * Null while no job is active; run sends JOB_DONE only when it is set.
   */
  private String _runId = null;
  private boolean _bKeepControlerAlive = true;

  private long _lastTimeLicenseCheck = -1;

  /**
   * Copies only the source's own keys, each with its value read through getProperty, into a new
   * object.
   */
  static protected Properties createCopy(Properties source) {
    Properties dest = new Properties();
    for (Enumeration<Object> keys = source.keys(); keys.hasMoreElements();) {
      String key = keys.nextElement().toString();
      dest.setProperty(key, source.getProperty(key));
    }
    return dest;
  }

  public ServerModeController(Properties properties) {
    super(properties);
    _originalProperties = createCopy(properties);
  }

  /**
   * Runs processing in a loop. Sends and receives communication with IDE via CONTROLLER_READY and JOB_DONE messages.
   */
  @Override
  public void run()
  {
    try
    {
      while (_bKeepControlerAlive) {
        // Reset for each pass so an earlier job's exit code is not reported for the next run.
        setExitCode( 0 );

        runImpl();

        // Stays null when the wait ended in a shutdown, so no JOB_DONE is sent for that pass.
        if (_runId != null) {
          getSocketReader().jobDone( _runId, getExitCode() );
          setArgProperties(createCopy(_originalProperties));
        }

        doGC();
      }
    }
    catch ( final Throwable e )
    {
      error( e );
    }
    finally
    {
      try
      {
        // Runs even when a job throws, so the socket is closed and observers are told; failures
        // here are only logged.
        forceShutdown();
      }
      catch ( final Throwable e )
      {
        warnTrace( e );
      }
    }
  }

  @Override
  protected void finalizingTechSupport() {
    XProfilerUtil.logAndReset(true);
  }

  /**
   * Calls the garbage collector repeatedly until the free memory stops growing.
   */
  private static void doGC()
  {
    // Stops at the first pass where free memory does not grow: 100 then 120 then 120 gives two gc
    // calls.
    long ullLastFreeMemory = 0;
    long ullCurentFreeMemory = Runtime.getRuntime().freeMemory();
    do
    {
      ullLastFreeMemory = ullCurentFreeMemory;
      System.gc();
      ullCurentFreeMemory = Runtime.getRuntime().freeMemory();
    }
    while ( ullCurentFreeMemory > ullLastFreeMemory );
  }

  /**
   * Overrides method to dispose context after analysis.
   */
  @Override
  public void executeFlow(Properties argsProperties)  throws ExitCodeException {
    // On a shutdown reply nothing runs, and stopController has already ended the run loop.
    if (obtainRunDescFromServer()) {
      try {
        super.executeFlow(argsProperties);
      } finally {
        // In finally so the context is released even when the flow throws ExitCodeException.
        if (getApplicationContext() != null) {
          ServiceUtil.dispose(getApplicationContext());
          ServiceUtil.getService(IContextService.class).cleanup();
          disposeContext();
        }
      }
    }
  }

  /**
   * dispose of context if it's available.
   * Depends on System property jtest.use.disposable.context and 
   * returns as quick as possible if it's disabled.
   */
  protected void disposeContext() {
    String sUseDisposableContext = System.getProperty("jtest.use.disposable.context", Boolean.TRUE.toString());
    // Any other value, including the default when unset, lets disposal go ahead.
    if (Boolean.FALSE.toString().equalsIgnoreCase(sUseDisposableContext)) {
      debug("Skipping disposing of context, jtest.use.disposable.context is set to false");
      return;
    }
    IJtestApplicationContext context = getApplicationContext();
    if (context instanceof IDisposableContext) {
      debug("Disposing of context");
      ((IDisposableContext) context).dispose();
    }
  }

  protected boolean obtainRunDescFromServer() {
    // Cleared first so a shutdown reply leaves no stale run ID for run to report.
    _runId = null;

    SocketReader.RunDesc runDesc = waitForSignal();
    if (runDesc.isShutdown()) {
      stopController();
      return false;
    }

    _runId = runDesc.runId;
    // Server settings overwrite current arguments; run later replaces the whole set with a copy of
    // the original.
    for (Map.Entry<String, String> keyvalue: runDesc.settings.entrySet()) {
      getArgs().setProperty(keyvalue.getKey(), keyvalue.getValue());
    }

    return true;
  }

  protected void stopController() {
    _bKeepControlerAlive = false;
  }

  protected String getRunId() {
    return _runId;
  }

  protected SocketReader.RunDesc waitForSignal() {
    try {
      SocketReader socketReader = getSocketReader();
      return socketReader.waitForReleaseSignal();
    } catch (IOException e) {
      warn(e);
      // An IO failure is handled like a shutdown command, so the loop ends instead of retrying.
      return SocketReader.RunDesc.shutdownCommand();
    }
  }

  protected void forceShutdown() {
    // Close the connection and notify observers that the controller finished
    if (_socketReader != null) {
      _socketReader.closeConnection();
    }

    setChanged();
    notifyObservers();
  }

  /**
   * Overrides method to do nothing.
   */
  @Override
  void shutdown() {
    return;
  }

  protected void setSocketReader(SocketReader socketReader) {
    _socketReader = socketReader;
  }

  @Override
  protected synchronized SocketReader getSocketReader() throws IOException {
    // Created once through the parent and reused for every job and for closing the connection.
    if (_socketReader == null) {
      _socketReader = super.getSocketReader();
    }
    return _socketReader;
  }

  @Override
  protected IJtestApplicationContext filterRules(IJtestApplicationContext context) {
    if (isCQAModeDisabled(context)) {
      return context;
    }

    // in cqa_mode the rules listed as CQA-disabled are turned off.
    List<String> lsCQARuleIds = new ArrayList<String>(0);
    try {
      // If the list cannot be read, the error is logged and the list stays empty, so no rule is
      // changed.
      lsCQARuleIds.addAll(CQADisabledRules.get(context.getInstallDir()));
    } catch (CQADisabledRules.CQADisabledRulesException e) {
      error(e.getMessage(), e);
    }

    Properties properties = context.getTestConfiguration().getProperties();
    for (String ruleId: lsCQARuleIds) {
      // Changes the given context's configuration in place.
      properties.setProperty(ruleId, Boolean.FALSE.toString());
    }

    return context;
  }

  static protected boolean isCQAModeDisabled(IJtestApplicationContext context)
  {
    // Counts as disabled only when the preference is missing or exactly "false"; since the match
    // is case-sensitive, "FALSE" or "true" turns filtering on.
    return Boolean.FALSE.toString().equals(context.getPreferences().getProperty("runtime.cqa_mode", Boolean.FALSE.toString()));
  }

}
