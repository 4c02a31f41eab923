package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.jtest.common.basic.constants.IConstants;
import com.ellelia.jtest.controller.api.configuration.EArgToProperty;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.Controller;
import com.ellelia.jtest.controller.ServerModeController;
import com.ellelia.jtest.controller.SocketReader;
import com.ellelia.jtest.controller.api.analyzers.ICodingStandardsValidatorService;
import com.ellelia.jtest.controller.api.configuration.IConfigurationService;
import com.ellelia.jtest.controller.api.context.IContextService;
import com.ellelia.xtest.common.api.ISystemService;
import com.ellelia.xtest.common.api.console.IConsoleService;
import com.ellelia.xtest.common.api.variables.IDynamicVariableProvider;
import com.ellelia.xtest.configuration.api.ITestConfigurationsService;
import com.ellelia.xtest.results.api.IResultPostProcessorService;
import com.ellelia.xtest.results.api.IResultReporterService;
import com.ellelia.xtest.services.api.IServiceRef;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.diagnostics.IProfilerStatisticsService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

/**
 * Activator for Controller package. Used to start Controller on OSGI
 */
public class ControllerActivator implements BundleActivator, IJtestLogger {

  private static BundleContext _context = null;
  private BundleListener _bundleListener = null;
  private Controller _controller = null;
  private Thread _controllerThread = null;

  private EnvironmentReadyChecker _environmentReadyChecker = null;
  
  private static String _sVersion = null;

  /**
   * The class used to track services readiness and controller launcher with
   * specified delay if services are not ready
   */
  private class EnvironmentReadyChecker implements ServiceListener {

    private Timer _timer = null;
    private boolean _bFinished = false;
    /**
     * A null value means any registered service of that type is enough. A set means every listed
     * implementation class name must be seen before the type counts as ready.
     */
    private final Map<Class, Set<String>> _hsMissingServices = new HashMap<Class, Set<String>>();

    // Map between bundle's symbolic name and internal state code
    private final Map<String, Integer> _hBundleState = new HashMap<String, Integer>();

    /**
     * Registers the services the controller waits for before it is started
     */
    public EnvironmentReadyChecker() {
      // below services are required by controller
      _hsMissingServices.put(IConfigurationService.class, null);
      _hsMissingServices.put(IContextService.class, null);
      _hsMissingServices.put(ICodingStandardsValidatorService.class, null);
      _hsMissingServices.put(IResultPostProcessorService.class, null);
      _hsMissingServices.put(IResultReporterService.Factory.class, null);
      _hsMissingServices.put(ITestConfigurationsService.Factory.class, null);
      _hsMissingServices.put(IProfilerStatisticsService.class, null);
      _hsMissingServices.put(IConsoleService.Factory.class, null);
      _hsMissingServices.put(ISystemService.Factory.class, null);

      //check if there are variable providers registered
      HashSet<String> hsMissingServiceClassNames = new HashSet<String>();
      hsMissingServiceClassNames.add("com.ellelia.jtest.common.variables.WorkspaceVariableProvider");
      hsMissingServiceClassNames.add("com.ellelia.jtest.common.variables.JsonVariableProvider");
      hsMissingServiceClassNames.add("com.ellelia.jtest.common.variables.ConfigurationVariableProvider");
      // IDynamicVariableProvider stays missing until all three of these implementation classes
      // have been seen among its registered services.
      _hsMissingServices.put(IDynamicVariableProvider.class, hsMissingServiceClassNames);
      
      _timer = new Timer();
    }

    /**
     * Finish all checker's tasks
     */
    public synchronized void finish() {
      _bFinished = true;
      // Timer.cancel drops the pending checks. The _bFinished flag then makes scheduleCheck return
      // early, because scheduling on a cancelled Timer throws IllegalStateException.
      _timer.cancel();
    }

    /**
     * Check if required services are ready to use
     */
    public synchronized boolean isReady(boolean bLogState) {

      // NOTE: This hook must be here before other services owned by test hub
      // check; otherwise, NPE is thrown when ServiceUtil does not have service
      // provider yet
      if (ServiceUtil.getServicesProvider() == null) {
        if (bLogState) {
          debug("ServiceUtil not initialized yet");
        }
        printReadyStatus(true);
        return false;
      }

      try {

        Iterator<Class> it = _hsMissingServices.keySet().iterator();
        while (it.hasNext()) {
          Class serviceClass = it.next();
          // Satisfied types are removed from the map, so later calls only query the services that
          // are still missing.
          List<IServiceRef<Object>> cServiceReferences = ServiceUtil.getServiceReferences(serviceClass, null);
          boolean bRemoved = false;
          if (cServiceReferences.size() > 0) {

            Set<String> hsServiceClassName = _hsMissingServices.get(serviceClass);
            if (hsServiceClassName != null && hsServiceClassName.size() > 0) {

              for (IServiceRef<Object> ref : cServiceReferences) {

                Object service = ref.getService();
                if (service != null) {

                  String sClassName = service.getClass().getName();
                  // Names are removed as they are seen and the set persists across calls. The
                  // providers therefore need not all be registered during the same check.
                  hsServiceClassName.remove(sClassName);
                }
              }
            }

            if (hsServiceClassName == null || hsServiceClassName.size() == 0) {
              it.remove(); // The last required service instance of
              // specific type is available now
              bRemoved = true;
            }
          }

          if (bLogState && !bRemoved) {
            debug("Service [" + serviceClass.getName() + "] is not ready yet");
          }
        }

        if (_hsMissingServices.size() == 0) {
          return true;
        }
      }
      catch (Throwable e) {
        // Any failure counts as not ready. A later scheduled check retries.
        return false;
      }

      return false;
    }

    /**
     * Run the controller if required services are ready to use or if delay is
     * expired
     * @param bForceReady @c true means some services are not required and their absence is ignored
     * at this time.
     */
    public synchronized void launch(boolean bForceReady) {
      if (_bFinished) {
        return;
      }

      // The force flag doubles as the log flag, so missing services are only logged by the forced
      // check at the maximum delay.
      boolean bReady = isReady(bForceReady);
      // A forced launch starts the controller even while required services are still missing.
      if (bReady || bForceReady) {

        printReadyStatus(false);

        // DO NOT remove from listeners here - service listener is being
        // notified now
        startControllerThread();

        finish(); // NOTE: Must be called after start to ensure that
        // finishing really happened
      }
    }

    public void serviceChanged(ServiceEvent event) {
      // Every service event schedules its own check, so a burst of events queues several checks.
      // Checks queued after finish do nothing.
      scheduleCheck(200, false); // There are services that have been changed
      // (but may be not registered yet) - schedule
      // check with short 200 ms delay
    }

    /**
     * Start listener and wait until services are ready and then start
     * Controller's thread.
     * 
     * @param lMaxDelayBeforeStart The maximum delay in milliseconds
     */
    public void startChecking(long lMaxDelayBeforeStart) {
      // This single forced check guarantees a launch once the delay expires, whether or not the
      // services are ready.
      scheduleCheck(lMaxDelayBeforeStart, true);
    }

    /** Return bundle's state for specified state's code */
    private String getBundleState(int state) {
      switch (state) {
      case Bundle.UNINSTALLED:
        return "UNINSTALLED";
      case Bundle.INSTALLED:
        return "INSTALLED";
      case Bundle.RESOLVED:
        return "RESOLVED";
      case Bundle.STARTING:
        return "STARTING";
      case Bundle.ACTIVE:
        return "ACTIVE";
      }

      // Codes without a case, such as Bundle.STOPPING, are printed as a number.
      return "State: " + state;
    }

    private void printReadyStatus(boolean bChangedOnly) {

      if (ServiceUtil.getServicesProvider() == null) {
        error("ServiceUtil not initialized. Provider is null");
      }

      if (!bChangedOnly) {
        debug("Bundles status:");
      }

      for (Bundle bundle : _context.getBundles()) {
        String sSymbolicName = bundle.getSymbolicName();
        int currentState = bundle.getState();

        Integer state = _hBundleState.get(sSymbolicName);
        // With bChangedOnly, a bundle is logged only when its state differs from the last recorded
        // one. Bundles seen for the first time are always logged.
        if (bChangedOnly && state != null && currentState == state) {
          continue;
        }

        _hBundleState.put(sSymbolicName, currentState);
        debug("Bundle : " + sSymbolicName + " [" + bundle.getBundleId() + "] state: " + getBundleState(bundle.getState()));
      }
    }

    private synchronized void scheduleCheck(long lDelay, final boolean bForce) {
      if (_bFinished) {
        return;
      }

      _timer.schedule(new TimerTask() {
        @Override
        public void run() {
          try {
            launch(bForce);
          }
          catch (Throwable thr) {
            // Catching here keeps the Timer thread alive. An uncaught exception would end that
            // thread and cancel every remaining check.
            error("Exception thrown during launch", thr);
          }
        }
      }, lDelay);
    }
  }

  /**
   * Creates Controller instance and registers a bundle listener that starts it
   */
  @Override
  public void start(BundleContext context) throws Exception {

    // The context is stored even when the controller already exists, so the listeners use the
    // latest context.
    _context = context;
    if (null != _controller) {
      warn("Controller already created. Skipping...");
      return;
    }

    _sVersion = context.getBundle().getVersion().toString();
    
    Properties argsProperties = createArgProperties(_context);
    _controller = createController(argsProperties);

    _controller.addObserver(new Observer() {

      // The observer keeps its own reference because stop sets the static _context to null.
      private final BundleContext _controllerContext = _context;

      {
        if (_controllerContext == null) {
          error("Controller observer does not have a bundle context");
        }
      }

      @Override
      public void update(Observable o, Object arg) {
        // called when the controller notifies its observers; stops the framework
        try {
          info("Stopping framework");
          Bundle bundle = _controllerContext.getBundle(0);
          // bundle with id=0 is responsible for framework
          bundle.stop();
        }
        catch (Exception e) {
          // if exception is thrown we can't close framework since we don't know
          // how app will behave so lets just exit it
          error("Exception thrown during stopping framework", e);
          // Exit code 135 is used only when the framework itself cannot be stopped.
          System.exit(IConstants.EXIT_CODE_INTERNAL_EXCEPTION);
        }
      }
    });

    _bundleListener = new BundleListener() {
      @Override
      public void bundleChanged(BundleEvent event) {
        // The listener reacts only to this bundle's own STARTED event. It starts the checker at
        // most once and then unregisters itself.
        if ((event.getBundle() == _context.getBundle()) && (event.getType() == BundleEvent.STARTED)) {

          if (event.getBundle().getState() == Bundle.ACTIVE) {
            try {
              _environmentReadyChecker = new EnvironmentReadyChecker();
              // If the services never become ready, the controller is launched anyway after 20000
              // ms, which is 20 seconds.
              _environmentReadyChecker.startChecking(20000);
              // Events that arrive before this registration are not seen. The forced check still
              // covers them.
              _context.addServiceListener(_environmentReadyChecker);
            }
            catch (Exception exc) {
              error(exc);
            }
          }

          // The listener is removed even when the bundle is no longer ACTIVE, in which case
          // checking never starts.
          _context.removeBundleListener(_bundleListener);
          _bundleListener = null;
        }
      }
    };

    context.addBundleListener(_bundleListener);
  }

  public static Controller createController(Properties argsProperties) {
    return SocketReader.isWaitingModeOn() ? new ServerModeController(argsProperties) : new Controller(argsProperties);
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    
    // The context is cleared before the join, so printReadyStatus must not run after stop.
    if (_environmentReadyChecker != null) {
      _environmentReadyChecker.finish();
    }
    _context = null;
    synchronized (this) {
      if (_controllerThread != null) {
        // This blocks with no timeout until the controller's run method returns.
        _controllerThread.join();
        _controllerThread = null;
      }
      _controller = null;
    }

    debug("Controller stopped");
  }

  private void startControllerThread() {
    synchronized (this) {
      // This guard prevents a second start and any start after stop has cleared _controller.
      if (_controller != null && _controllerThread == null) {
        long threadId = Thread.currentThread().getId();
        debug("Controller starting... (activator thread id: " + threadId + ")");

        _controllerThread = new Thread(_controller);
        _controllerThread.start();

        debug("Controller started");
      }
    }
  }

  public static String getVersion() { 
    return _sVersion;
  }

  private static Properties createArgProperties(BundleContext context) {
    Properties argProperties = new Properties();
    for (EArgToProperty argToProperty : EArgToProperty.values()) {
      String argProperty = argToProperty.getPropertyKey();
      String argValue = context.getProperty(argToProperty.getPropertyKey());
      // Only keys that are set in the framework properties are copied. Absent ones are left out
      // rather than stored as empty.
      if (argValue != null) {
        argProperties.setProperty(argProperty, argValue);
      }
    }
    return argProperties;
  }

}
