package com.ellelia.xtest.services.api;

import java.io.File;
import java.util.List;

/**
 * The registry behind {@link ServiceUtil}. The filters are LDAP-style filters over the
 * registration properties, such as <code>(analyzer.type=static)</code>; null selects all.
 */
public interface IServicesProvider
{
  <T> T getService(ServiceCaller callerContext, Class<T> serviceClazz);

  Object getService(ServiceCaller callerContext, String sServiceClassName);

  <T> List<T> getServices(ServiceCaller callerContext, Class<T> serviceClazz, String sFilter);

  List<IServiceRef<Object>> getServiceReferences(ServiceCaller callerContext, String sServiceClassName, String sFilter);

  <T> List<IServiceRef<T>> getServiceReferences(ServiceCaller callerContext, Class<T> serviceClazz, String sFilter);

  /**
   * @return the location of the bundle that holds the class, or null
   */
  File getBundleLocation(Class<?> bundleClass);

  /**
   * @return the information of the bundle that holds the class, or null
   */
  IBundleInfo getBundleInfo(Class<?> bundleClass);

  /**
   * Releases what was handed out to the caller.
   */
  void dispose(ServiceCaller callerContext);
}
