package com.ellelia.xtest.autoconf.client;

import java.net.InetAddress;

/**
 * Strips the data contained in the ServiceInfo class from JmDNS
 * into a more accessible storage.
 * 
 */
public class ClientServiceData {
  
  private InetAddress _address = null;

  public ClientServiceData( String serviceType, String name, InetAddress address, int port, int priority,
                            int weight, String text) {

    _address = address;
    // Only the address is kept and the other arguments are ignored. Rejecting null here keeps both
    // getters from failing.
    if (_address == null) {
      throw new IllegalArgumentException( "Address cannot be null!" ); //$NON-NLS-1$
    }
  }
  
  /**
   * @return String The host address of this service.
   */
  public String getHostAddress()
  {
    return _address.getHostAddress();
  }

  /**
   * @return The host name for this service.
   */
  public String getHostName()
  {
    return _address.getHostName();
  }

}
