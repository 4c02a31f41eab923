package com.ellelia.xtest.autoconf.client;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is a singleton class that is the only interface to
 * communicate with JmDNS services.
 */
public final class JmDNSAutoconfClientManager
{
  /**
   * Default constructor.
   */
  private JmDNSAutoconfClientManager()
  {
  }

  /**
   * Gets a unique instance of this class.
   * @return The unique instance of this class.
   */
  public static synchronized JmDNSAutoconfClientManager getInstance()
  {
    // Lazy creation under the class lock, so concurrent callers share one instance.
    if( _instance == null ) {
      _instance = new JmDNSAutoconfClientManager();
    }
    return _instance;
  }

  /**
   * Gets a valid AutoconfClient.
   * @return The default AutoconfClient.
   * @throws AutoconfClosedException The autoconf client has been closed.
   */
  public synchronized AutoconfClient getDefaultClient()
    throws IOException, NoNetworkAddressException, AutoconfClosedException
  {
    // Created only once. If the constructor throws, the field stays null, the exception propagates
    // and queued work waits for a later call.
    if( _defaultClient == null ) {
      _defaultClient = new AutoconfClient();

      synchronized( _servicesQueueSet ) {
        // Add any service type that was accumulated before the default
        // client was available:
        for( Iterator<String> iter = _servicesQueueSet.iterator(); iter.hasNext(); ) {
          // This runs only after _defaultClient is assigned, because registration dereferences it.
          // The set collapses duplicate types and drains in no fixed order.
          internalRegisterServiceType( iter.next() );
          iter.remove();
        }
      }

      synchronized( _serviceHandlersSet ) {
        // Start any service handler that was accumulated before the default
        // client was available:
        Thread thr = null;
        for( Iterator<Thread> iter = _serviceHandlersSet.iterator(); iter.hasNext(); ) {
          thr = iter.next();
          // Deferred watchers start only now. Each is removed because a Thread can be started only
          // once.
          thr.start();
          iter.remove();
        }
      }
    }

    // Checked on every call, including right after creation, so callers never receive a closed
    // client.
    if (_defaultClient.isClosed()){
      throw new AutoconfClosedException("Client is closed."); //$NON-NLS-1$
    }
    return _defaultClient;
  }

  /**
   * Registers a service type for JmDNS.
   * @param sServiceType Service type.
   * @return true if the service was registered or false if it was accumulated and
   * will be registered when the default client is ready.
   */
  public synchronized boolean registerServiceType( String sServiceType )
  {
    // True means the type is registered now; false means it is queued for getDefaultClient.
    final boolean isRegisterOrAccum = (_defaultClient != null);

    if( isRegisterOrAccum ) {
      internalRegisterServiceType( sServiceType );
    }
    else {
      // Accumulate service type to be registered in getDefaultClient()
      // once the client is available:
      _servicesQueueSet.add( sServiceType );
    }

    return isRegisterOrAccum;
  }

  /**
   * Registers the given service type.
   * @param sServiceType Service type.
   */
  private void internalRegisterServiceType( final String sServiceType )
  {
    // Registration runs on a daemon thread, so it neither blocks the caller nor keeps the JVM
    // alive. Failures are only logged.
    if( _defaultClient.preRegisterType( sServiceType ) ) {
      Runnable registerServiceTypeRun = new Runnable()
      {
        public void run()
        {
          try {
            Logger.getLogger().debug( "Attempting to register service " + sServiceType ); //$NON-NLS-1$
            _defaultClient.registerType( sServiceType );
            Logger.getLogger().debug( "Registered service " + sServiceType ); //$NON-NLS-1$
          }
          catch( Throwable exc ) {
            Logger.getLogger().error( exc );
          }
        }
      };

      Thread thr = new Thread( registerServiceTypeRun );
      thr.setDaemon( true );
      thr.start();
    }
  }


  /**
   * Will signal when a given service is available, if it is the case.
   * @param sServiceType Service type to be listen for JmDNS.
   * @param serviceHandler Returns ClientServiceData(can be null) when service is available or
   * null when available waiting time is elapsed.
   */
  public synchronized void waitForService(
    String sServiceType, IServiceChoiceListener serviceHandler )
  {
    // -1 selects the default timeout.
    waitForService( sServiceType, serviceHandler, -1 );
  }

  /**
   * Will wait for a given service, if necessary, for a given timeout.
   * @param sServiceType Service type to be listen for JmDNS.
   * @param servHandler Callback interface to notify the service when available.
   * @param iTimeoutMS Timeout waiting for service to appear in milliseconds or negative
   * to use the default timeout.
   */
  public synchronized void waitForService( String sServiceType, IServiceChoiceListener servHandler,
                                           long iTimeoutMS )
  {
    ServiceWatcher servWatcher = new ServiceWatcher( sServiceType, servHandler, iTimeoutMS );
    Thread thr = new Thread( servWatcher );
    thr.setDaemon( true );
    // Without a client the thread is held unstarted, and getDefaultClient starts it later.
    if (_defaultClient != null){
      thr.start();
    } else {
      _serviceHandlersSet.add( thr );
    }
  }

  /**
   * Service Handler Thread.
   */
  private final class ServiceWatcher implements Runnable
  {
    private long _lTimeout = -1;
    private String _sServiceType = null;
    private IServiceChoiceListener _serviceHandler = null;

    /**
     * Default constructor.
     * @param sServiceType Service type to be listen for JmDNS.
     * @param serviceHandler Callback interface to notify the service when available.
     * @param timeout Timeout waiting for service to appear in milliseconds or negative
     * to use the default timeout.
     */
    public ServiceWatcher( String sServiceType, IServiceChoiceListener serviceHandler, long timeout )
    {
      _sServiceType = sServiceType;
      _serviceHandler = serviceHandler;
      _lTimeout = timeout;
    }

    public void run()
    {
      try {
        // Returns without calling the handler when no client exists.
        if( _defaultClient == null ) {
          return;
        }

        if( _lTimeout < 0 ) {
          Logger.getLogger().debug( "Autoconf: waiting for service " //$NON-NLS-1$
                                    + _sServiceType + " with default timeout." ); //$NON-NLS-1$

          _defaultClient.waitForServices();
          notifyServiceHandler( getFirstService() );
        }
        else {
          // Example: a timeout of 50000 waits 20000 first and, if nothing is found, 30000 more. A
          // timeout of 5000 waits 5000 and then notifies.
          long maxTime = Math.min( _lTimeout, AutoconfClient.DEFAULT_REGISTER_DELAY );
          Logger.getLogger().debug( "Autoconf: waiting for service " //$NON-NLS-1$
                                    + _sServiceType + " with timeout " + maxTime ); //$NON-NLS-1$

          _defaultClient.waitForServices( maxTime );
          ClientServiceData servData = getFirstService();
          // Notify once a service is found or the whole timeout has been spent.
          if( servData != null || _lTimeout <= AutoconfClient.DEFAULT_REGISTER_DELAY ) {
            notifyServiceHandler( servData );
          }
          else {
            // Wait some more:
            long reminiscentTime = _lTimeout - maxTime;
            Logger.getLogger().debug( "Autoconf: waiting for service " //$NON-NLS-1$
                                      + _sServiceType + " with remaining timeout " + reminiscentTime ); //$NON-NLS-1$
            _defaultClient.waitForServices( reminiscentTime );
            notifyServiceHandler( getFirstService() );
          }
        }
      }
      catch( Throwable err ) {
        // Any failure is only logged, and the handler may then never be called.
        Logger.getLogger().error( err );
      }
    }

    /**
     * Notifies the target service handler.
     * @param servData Service Data. May be null.
     */
    private void notifyServiceHandler( ClientServiceData servData )
    {
      // The handler must not be null; servData may be.
      _serviceHandler.serviceChosen( servData );
    }

    /**
     * @return The first service for the given service type.
     * Can return null if not such service was found.
     */
    private ClientServiceData getFirstService()
    {
      ClientServiceData[] servData =
        _defaultClient.list( _sServiceType, AutoconfClient.SERVICE_SORTER_BY_PRIORITY );
      ClientServiceData retVal = null;
      if( servData != null && servData.length > 0 ) {
        // The first entry after sorting by priority.
        retVal = servData[ 0 ];
      }
      return retVal;
    }
  }

  private AutoconfClient _defaultClient = null;
  private final Set<String> _servicesQueueSet = new HashSet<String>( 3 );
  private final Set<Thread> _serviceHandlersSet = new HashSet<Thread>( 3 );

  private static JmDNSAutoconfClientManager _instance = null;
}
