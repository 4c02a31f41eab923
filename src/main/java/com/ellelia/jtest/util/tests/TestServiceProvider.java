/*
 * Serves as an in-memory services provider for tests. install() creates one and registers it
 * through ServiceUtil, and the caller then fills it with putService. Objects are stored in a map
 * keyed by the fully qualified class name. Only the name-based getServiceReferences reads that
 * map: it looks up the name and wraps whatever it finds in a single reference that hands back the
 * stored object. The registered instance shares its map, so services added after install() are
 * still seen by later lookups.
 */
package com.ellelia.jtest.util.tests;

import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.IServiceRef;
import com.ellelia.xtest.services.api.IServicesProvider;
import com.ellelia.xtest.services.api.ServiceCaller;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class TestServiceProvider implements IServicesProvider {
  HashMap<String, Object> _services = new HashMap<>();

  @Override
  public void dispose(ServiceCaller callerContext) {}

  public static TestServiceProvider install() {
    TestServiceProvider provider = new TestServiceProvider();
    ServiceUtil.setServicesProvider(provider);
    return provider;
  }

  /**
   * Keyed by getName(), so a later put for the same class replaces the earlier object.
   */
  public void putService(Class serviceClazz, Object obj) {
    String sName = serviceClazz.getName();
    _services.put(sName, obj);
  }

  @Override
  public <T> T getService(ServiceCaller callerContext, Class<T> serviceClazz) {
    return null;
  }

  @Override
  public Object getService(ServiceCaller callerContext, String sServiceClassName) {
    return null;
  }

  @Override
  public <T> List<T> getServices(ServiceCaller callerContext, Class<T> serviceClazz, String sFilter) {
    return null;
  }

  @Override
  public List<IServiceRef<Object>> getServiceReferences(ServiceCaller callerContext,
      String sServiceClassName, String sFilter) {
    // An unregistered name gives null here, yet the returned list still holds one reference, whose
    // getService then returns null; sFilter is not consulted.
    final Object service = _services.get(sServiceClassName);
    IServiceRef<Object> ref = new IServiceRef<Object>() {

      @Override
      public Object getService() {
        return service;
      }

      @Override
      public String getProperty(String sKey) {
        return null;
      }

      @Override
      public Properties getProperties() {
        return null;
      }
    };
    ArrayList<IServiceRef<Object>> cSR = new ArrayList<>();
    cSR.add(ref);
    return cSR;
  }

  @Override
  public <T> List<IServiceRef<T>> getServiceReferences(ServiceCaller callerContext, Class<T> serviceClazz, String sFilter) {
    return null;
  }

  @Override
  public File getBundleLocation(Class<?> bundleClass) {
    return null;
  }

  @Override
  public IBundleInfo getBundleInfo(Class<?> bundleClass) {
    return null;
  }

}
