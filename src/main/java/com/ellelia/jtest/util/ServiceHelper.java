/*
 * Logs at error level that a service failed, naming the service's runtime class and the cause.
 */
package com.ellelia.jtest.util;

public class ServiceHelper {

	private ServiceHelper(){}
	
	public static void reportErrorInService( Object service, Throwable reason ){
 		Logger.getLogger().error("Could not use service: " + service.getClass().getName() + " successfully - reason: ", reason);
	}
	
}
