package com.ellelia.xtest.services.api;

import com.ellelia.xtest.services.api.license.ILicenseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Looks services up in the installed {@link IServicesProvider}.
 * <p>
 * A service asked for with a context is made by the factories registered under the service
 * type's nested <code>Factory</code> interface (an {@link IParasoftServiceFactory}), and then taken
 * from the services registered directly under the type. Within each of the two groups the
 * registrations with the higher <code>service.ranking</code> come first. The service found for a
 * type and a context is kept until {@link #dispose(IParasoftServiceContext)} of that context.
 */
public final class ServiceUtil
{
  private static final String SERVICE_RANKING = "service.ranking"; //$NON-NLS-1$

  private static final String FACTORY_NAME = "Factory"; //$NON-NLS-1$

  private static volatile IServicesProvider _servicesProvider;

  /** The services found with a context, per context and service type. */
  private static final Map<IParasoftServiceContext, Map<Class<?>, Object>> _contextServices = new HashMap<>();

  private ServiceUtil()
  {
  }

  public static IServicesProvider getServicesProvider()
  {
    return _servicesProvider;
  }

  /**
   * Installs the registry; the services kept for the contexts of the former one are dropped.
   */
  public static void setServicesProvider(IServicesProvider servicesProvider)
  {
    synchronized (_contextServices) {
      _contextServices.clear();
    }
    _servicesProvider = servicesProvider;
  }

  /**
   * @return the service registered directly under the type with the highest ranking, or null
   */
  public static <T> T getService(Class<T> serviceClass)
  {
    return first(directReferences(new ServiceCaller(null), serviceClass, null));
  }

  /**
   * @return the service for the context: the first that a ranked factory of the type makes for it,
   *         else the highest ranked direct registration; null when there is none
   */
  public static <T> T getService(Class<T> serviceClass, IParasoftServiceContext context)
  {
    Map<Class<?>, Object> services = null;
    if (context != null) {
      synchronized (_contextServices) {
        services = _contextServices.computeIfAbsent(context, ctx -> new HashMap<>());
        Object service = services.get(serviceClass);
        if (service != null) {
          return serviceClass.cast(service);
        }
      }
    }
    T service = first(getServiceReferences(serviceClass, context, null));
    if ((service != null) && (services != null)) {
      synchronized (_contextServices) {
        Object existing = services.putIfAbsent(serviceClass, service);
        if (existing != null) {
          return serviceClass.cast(existing);
        }
      }
    }
    return service;
  }

  /**
   * @return the services registered directly under the type, highest ranking first
   */
  public static <T> List<T> getServices(Class<T> serviceClass)
  {
    return services(directReferences(new ServiceCaller(null), serviceClass, null));
  }

  /**
   * @return the services that the factories of the type make for the context, then those
   *         registered directly, each group highest ranking first
   */
  public static <T> List<T> getServices(Class<T> serviceClass, IParasoftServiceContext context)
  {
    return services(getServiceReferences(serviceClass, context, null));
  }

  /**
   * @param sFilter LDAP-style filter over the registration properties, null for all
   * @return the direct registrations of the type that pass the filter, highest ranking first
   */
  public static List<IServiceRef<Object>> getServiceReferences(Class<?> serviceClass, String sFilter)
  {
    return ranked(findReferences(new ServiceCaller(null), serviceClass.getName(), sFilter));
  }

  /**
   * @param sFilter LDAP-style filter over the registration properties, null for all
   * @return references to the services that the factories of the type (passing the filter) make
   *         for the context, then to the direct registrations passing the filter, each group highest
   *         ranking first
   */
  public static <T> List<IServiceRef<T>> getServiceReferences(Class<T> serviceClass, IParasoftServiceContext context,
      String sFilter)
  {
    ServiceCaller caller = new ServiceCaller(context);
    List<IServiceRef<T>> result = new ArrayList<>();
    Class<?> factoryClass = getFactoryClass(serviceClass);
    if (factoryClass != null) {
      for (IServiceRef<Object> factoryRef : ranked(findReferences(caller, factoryClass.getName(), sFilter))) {
        result.add(new FactoryServiceRef<T>(factoryRef, context));
      }
    }
    result.addAll(directReferences(caller, serviceClass, sFilter));
    return result;
  }

  /**
   * @return the licence service for the context, or null
   */
  public static ILicenseService getLicenseService(IParasoftServiceContext context)
  {
    return getService(ILicenseService.class, context);
  }

  /**
   * Forgets the services found for the context and lets the provider release what it handed out for
   * it.
   */
  public static void dispose(IParasoftServiceContext context)
  {
    synchronized (_contextServices) {
      _contextServices.remove(context);
    }
    IServicesProvider provider = _servicesProvider;
    if (provider != null) {
      provider.dispose(new ServiceCaller(context));
    }
  }

  /**
   * @return the direct registrations of the type that pass the filter, highest ranking first
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static <T> List<IServiceRef<T>> directReferences(ServiceCaller caller, Class<T> serviceClass, String sFilter)
  {
    return (List)ranked(findReferences(caller, serviceClass.getName(), sFilter));
  }

  private static List<IServiceRef<Object>> findReferences(ServiceCaller caller, String sServiceClassName, String sFilter)
  {
    IServicesProvider provider = _servicesProvider;
    List<IServiceRef<Object>> refs = (provider == null) ? null : provider.getServiceReferences(caller, sServiceClassName, sFilter);
    return (refs == null) ? Collections.<IServiceRef<Object>> emptyList() : refs;
  }

  /**
   * @return the nested <code>Factory</code> interface of the service type, or null
   */
  private static Class<?> getFactoryClass(Class<?> serviceClass)
  {
    for (Class<?> nested : serviceClass.getDeclaredClasses()) {
      if (FACTORY_NAME.equals(nested.getSimpleName()) && IParasoftServiceFactory.class.isAssignableFrom(nested)) {
        return nested;
      }
    }
    return null;
  }

  /**
   * @return the references, highest <code>service.ranking</code> first; equal rankings keep the
   *         provider's order
   */
  private static List<IServiceRef<Object>> ranked(List<IServiceRef<Object>> refs)
  {
    List<IServiceRef<Object>> ranked = new ArrayList<>(refs);
    ranked.sort(Comparator.comparingInt(ServiceUtil::getRanking).reversed());
    return ranked;
  }

  private static int getRanking(IServiceRef<?> ref)
  {
    String sRanking = ref.getProperty(SERVICE_RANKING);
    if (sRanking == null) {
      return 0;
    }
    try {
      return Integer.parseInt(sRanking.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static <T> T first(List<IServiceRef<T>> refs)
  {
    for (IServiceRef<T> ref : refs) {
      T service = ref.getService();
      if (service != null) {
        return service;
      }
    }
    return null;
  }

  private static <T> List<T> services(List<IServiceRef<T>> refs)
  {
    List<T> services = new ArrayList<>(refs.size());
    for (IServiceRef<T> ref : refs) {
      T service = ref.getService();
      if (service != null) {
        services.add(service);
      }
    }
    return services;
  }

  /**
   * A factory's registration standing for the service it makes for a context.
   */
  private static final class FactoryServiceRef<T> implements IServiceRef<T>
  {
    private final IServiceRef<Object> _factoryRef;
    private final IParasoftServiceContext _context;

    FactoryServiceRef(IServiceRef<Object> factoryRef, IParasoftServiceContext context)
    {
      _factoryRef = factoryRef;
      _context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getService()
    {
      IParasoftServiceFactory<T, IParasoftServiceContext> factory =
          (IParasoftServiceFactory<T, IParasoftServiceContext>)_factoryRef.getService();
      return (factory == null) ? null : factory.getService(_context);
    }

    @Override
    public String getProperty(String sKey)
    {
      return _factoryRef.getProperty(sKey);
    }

    @Override
    public Properties getProperties()
    {
      return _factoryRef.getProperties();
    }
  }
}
