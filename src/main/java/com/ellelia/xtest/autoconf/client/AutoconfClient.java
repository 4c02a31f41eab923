package com.ellelia.xtest.autoconf.client;

import java.net.InetAddress;
import java.util.Comparator;

/**
 * Stubbed-out version of the autoconf client.
 */
public class AutoconfClient
{
  /**
   * The empty array always fails the check below, so this constructor always throws
   * NoNetworkAddressException.
   */
  public AutoconfClient() throws NoNetworkAddressException {
    this( new InetAddress[ 0 ] );
  }

  public AutoconfClient( InetAddress intf ) throws NoNetworkAddressException {
    // A null interface still makes a one-element array and passes.
    this( new InetAddress[]{ intf } );
  }

  public AutoconfClient( InetAddress[] interfaces ) throws NoNetworkAddressException
  {
    // Only the array is checked, not its elements.
    if( interfaces == null || interfaces.length <= 0 ) {
      throw new NoNetworkAddressException( "Cannot init without network address!" ); //$NON-NLS-1$
    }
  }

  boolean preRegisterType( String serviceType )
  {
    // This always accepts, so the manager always starts a registration thread.
    return true;
  }

  public void registerType( String serviceType ) {
  }

  /**
   * Will add a listener of a particular service type.
   * @param serviceType Service type to listen for JmDNS.
   */
  protected void registerListener( String serviceType ) {
  }

  public void unregisterType( String serviceType ) {
  }

  public ClientServiceData[] list() {
    return list( null, null );
  }

  public ClientServiceData[] list( String serviceType ) {
    return list( serviceType, null );
  }

  public ClientServiceData[] list( String serviceType, Comparator<ClientServiceData> comparator )
  {
    // Always empty, so callers that pick the first service get null.
    return new ClientServiceData[ 0 ];
  }

  public synchronized boolean restartServices() {
    return false;
  }

  /**
   * Close services.
   */
  public void close() {
  }

  /**
   * @return True if services are closed, false otherwise.
   */
  public boolean isClosed()
  {
    // Always reports closed.
    return true;
  }

  /***
   * Retrieves information of the last time the
   * autoconf client interface was registered.
   * @return information of the last time the
   * autoconf client interface was registered.
   */
  public long getLastRegistrationTime()
  {
    // Zero means no registration is recorded.
    return 0L;
  }

  /**
   * Waits for services for the default timeout.
   */
  public void waitForServices() {
    waitForServices( DEFAULT_REGISTER_DELAY );
  }

  /**
   * Waits the given number of millis for services.
   * @param iTimeoutMS Milliseconds timeout to wait for services to appear.
   */
  public void waitForServices( long iTimeoutMS ) {
  }

  /**
   * Comparator for sorting services by priority. This stub treats all services as equal.
   */
  public static final Comparator<ClientServiceData> SERVICE_SORTER_BY_PRIORITY =
    new Comparator<ClientServiceData>()
  {
    public int compare( ClientServiceData arg0, ClientServiceData arg1 )
    {
      // All services compare equal, so sorting never reorders them by priority.
      return 0;
    }

  };

  /**
   * Default delay when registering services after getting client, in milliseconds.
   * Note: this does not guarantee that services will be found within this time.
   */
  public static final long DEFAULT_REGISTER_DELAY = 20000L;
}
