/*
 * Looks up the version of the bundle containing a class through the services provider. When there
 * is no provider, or no bundle info for the class, it logs an error and returns the given default.
 */
package com.ellelia.jtest.analyzer;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.IServicesProvider;
import com.ellelia.xtest.services.api.ServiceUtil;

public class BundleUtil
{
  public static String getBundleVersion(Class<?> clazz_, String sDefaultVersion_)
  {
    IServicesProvider provider = ServiceUtil.getServicesProvider();
    if (provider != null)
    {
      IBundleInfo bundleInfo = provider.getBundleInfo(clazz_);
      if (bundleInfo != null)
      {
        return bundleInfo.getVersion();
      }
      else
        StaticLogger.error("Cannot get BundleInfo for class: " + clazz_);
    }
    else
      StaticLogger.error("ServiceUtil.getServicesProvider() return null");

    // Reached only on either failure path, after its error has been logged.
    return sDefaultVersion_;
  }
}
