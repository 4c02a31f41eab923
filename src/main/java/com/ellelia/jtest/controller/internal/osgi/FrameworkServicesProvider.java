package com.ellelia.jtest.controller.internal.osgi;

import com.ellelia.jtest.core.CoreHelper;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.IServiceRef;
import com.ellelia.xtest.services.api.IServicesProvider;
import com.ellelia.xtest.services.api.ServiceCaller;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The services provider of {@link com.ellelia.xtest.services.api.ServiceUtil} over the registry of the OSGi
 * framework that the launcher starts. References come highest ranking first.
 */
public class FrameworkServicesProvider implements IServicesProvider {

  private final BundleContext _context;

  public FrameworkServicesProvider( BundleContext context ) {
    _context = context;
  }

  @Override
  public <T> T getService( ServiceCaller callerContext, Class<T> serviceClazz ) {
    return serviceClazz.cast(getService(callerContext, serviceClazz.getName()));
  }

  @Override
  public Object getService( ServiceCaller callerContext, String sServiceClassName ) {
    List<IServiceRef<Object>> refs = getServiceReferences(callerContext, sServiceClassName, null);
    return refs.isEmpty() ? null : refs.get(0).getService();
  }

  @Override
  public <T> List<T> getServices( ServiceCaller callerContext, Class<T> serviceClazz, String sFilter ) {
    List<T> services = new ArrayList<>();
    for (IServiceRef<T> ref : getServiceReferences(callerContext, serviceClazz, sFilter)) {
      T service = ref.getService();
      if (service != null) {
        services.add(service);
      }
    }
    return services;
  }

  @Override
  public List<IServiceRef<Object>> getServiceReferences( ServiceCaller callerContext, String sServiceClassName,
      String sFilter ) {
    ServiceReference<?>[] refs;
    try {
      refs = _context.getServiceReferences(sServiceClassName, sFilter);
    } catch (InvalidSyntaxException exc) {
      throw new IllegalArgumentException(exc.getMessage(), exc);
    }
    if (refs == null) {
      return Collections.emptyList();
    }
    Arrays.sort(refs, Collections.reverseOrder());
    List<IServiceRef<Object>> result = new ArrayList<>();
    for (ServiceReference<?> ref : refs) {
      result.add(new ServiceRef<>(ref));
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> List<IServiceRef<T>> getServiceReferences( ServiceCaller callerContext, Class<T> serviceClazz,
      String sFilter ) {
    List<?> refs = getServiceReferences(callerContext, serviceClazz.getName(), sFilter);
    return (List<IServiceRef<T>>)refs;
  }

  @Override
  public File getBundleLocation( Class<?> bundleClass ) {
    CodeSource source = bundleClass.getProtectionDomain().getCodeSource();
    try {
      return source == null ? null : new File(source.getLocation().toURI());
    } catch (URISyntaxException exc) {
      return null;
    }
  }

  @Override
  public IBundleInfo getBundleInfo( Class<?> bundleClass ) {
    return CoreHelper::getVersion;
  }

  @Override
  public void dispose( ServiceCaller callerContext ) {
    // the registered services are singletons of the program; nothing is held per caller here
  }

  private class ServiceRef<T> implements IServiceRef<T> {

    private final ServiceReference<?> _ref;

    ServiceRef( ServiceReference<?> ref ) {
      _ref = ref;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getService() {
      return (T)_context.getService(_ref);
    }

    @Override
    public String getProperty( String sKey ) {
      Object value = _ref.getProperty(sKey);
      return value == null ? null : value.toString();
    }

    @Override
    public Properties getProperties() {
      Properties properties = new Properties();
      for (String sKey : _ref.getPropertyKeys()) {
        properties.setProperty(sKey, String.valueOf(_ref.getProperty(sKey)));
      }
      return properties;
    }
  }
}
