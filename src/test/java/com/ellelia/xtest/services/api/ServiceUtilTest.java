/*
 * Checks how ServiceUtil finds services in the installed IServicesProvider. With a context it
 * first asks the registered Factory services and keeps the service made for that context until the
 * context is disposed; when no factory gives one, it falls back to the direct registrations. The
 * service.ranking property orders the list, with services from factories ahead of direct ones. The
 * helpers build proxy services that report their context and a provider that returns registrations
 * in insertion order, so any ordering seen must come from ServiceUtil. The last test has two
 * threads make the same context service at once and expects both to get the one instance that is
 * kept.
 */
package com.ellelia.xtest.services.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ellelia.jtest.controller.api.analyzers.IIDCreatorService;
import com.ellelia.jtest.util.tests.TestServiceProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServiceUtilTest
{
  @AfterEach
  void uninstall()
  {
    // Removes the registry a test installed so it cannot leak into other tests.
    ServiceUtil.setServicesProvider(null);
  }

  @Test
  void contextServiceComesFromTheNestedFactoryOncePerContextElseFromTheDirectRegistration()
  {
    TestServiceProvider provider = TestServiceProvider.install();
    AtomicInteger made = new AtomicInteger();
    // The factory has a service only for contexts that ask for one.
    IIDCreatorService.Factory factory = ctx -> {
      // Returning null means this context gets no service from the factory, so the direct
      // registration must be used.
      if (!"yes".equals(ctx.getPreferences().getProperty("creator"))) {
        return null;
      }
      made.incrementAndGet();
      return creator(ctx);
    };
    IIDCreatorService direct = creator(null);
    provider.putService(IIDCreatorService.Factory.class, factory);
    provider.putService(IIDCreatorService.class, direct);

    IParasoftServiceContext wanting = context("yes");
    IIDCreatorService service = ServiceUtil.getService(IIDCreatorService.class, wanting);
    assertSame(wanting, service.getContext());
    // The second lookup for the same context returns the kept service without calling the factory
    // again, so made stays 1.
    assertSame(service, ServiceUtil.getService(IIDCreatorService.class, wanting));
    assertEquals(1, made.get());

    ServiceUtil.dispose(wanting);
    // dispose drops the kept service, so the next lookup makes a new one and made reaches 2.
    assertNotSame(service, ServiceUtil.getService(IIDCreatorService.class, wanting));
    assertEquals(2, made.get());

    // Neither this lookup nor the one without a context gets a service from the factory, so made
    // stays 2 and the direct service is returned.
    assertSame(direct, ServiceUtil.getService(IIDCreatorService.class, context("no")));
    assertSame(direct, ServiceUtil.getService(IIDCreatorService.class));
    assertEquals(2, made.get());
  }

  @Test
  void servicesComeHighestRankingFirstFactoriesBeforeDirectRegistrations()
  {
    IIDCreatorService low = creator(null);
    IIDCreatorService high = creator(null);
    IIDCreatorService unranked = creator(null);
    IParasoftServiceContext ctx = context("yes");
    IIDCreatorService made = creator(ctx);
    RankedProvider provider = new RankedProvider();
    provider.register(IIDCreatorService.class, low, "1");
    provider.register(IIDCreatorService.class, unranked, null);
    provider.register(IIDCreatorService.class, high, "10");
    provider.register(IIDCreatorService.Factory.class, (IIDCreatorService.Factory)c -> made, "-5");
    ServiceUtil.setServicesProvider(provider);

    // Without a context only the direct registrations count: ranked 10, then 1, then the unranked
    // one last, although they were registered as low, unranked, high.
    assertEquals(List.of(high, low, unranked), ServiceUtil.getServices(IIDCreatorService.class));
    assertSame(high, ServiceUtil.getService(IIDCreatorService.class));
    // With a context the factory's service comes first even though its ranking is -5.
    assertEquals(List.of(made, high, low, unranked), ServiceUtil.getServices(IIDCreatorService.class, ctx));
  }

  private static IParasoftServiceContext context(String sCreator)
  {
    Properties preferences = new Properties();
    preferences.setProperty("creator", sCreator);
    return () -> preferences;
  }

  /** A creator service that only tells the context it was made for. */
  private static IIDCreatorService creator(IParasoftServiceContext ctx)
  {
    // A JDK dynamic proxy implements the interface without writing each method; identity-based
    // equals and hashCode make the list comparisons in these tests compare instances.
    return (IIDCreatorService)Proxy.newProxyInstance(ServiceUtilTest.class.getClassLoader(),
        new Class<?>[] { IIDCreatorService.class }, (proxy, method, args) -> {
          switch (method.getName()) {
            case "getContext":
              return ctx;
            case "equals":
              return proxy == args[0];
            case "hashCode":
              return System.identityHashCode(proxy);
            default:
              return "creator";
          }
        });
  }

  /** Registrations with a <code>service.ranking</code>, listed in the order they were made. */
  private static final class RankedProvider implements IServicesProvider
  {
    /**
     * Parallel lists: index i of _classNames holds the class name that the reference at index i
     * was registered under.
     */
    private final List<String> _classNames = new ArrayList<>();
    private final List<IServiceRef<Object>> _refs = new ArrayList<>();

    void register(Class<?> serviceClass, Object service, String sRanking)
    {
      Properties properties = new Properties();
      // A null ranking leaves the property unset, which gives an unranked registration.
      if (sRanking != null) {
        properties.setProperty("service.ranking", sRanking);
      }
      _classNames.add(serviceClass.getName());
      _refs.add(new IServiceRef<Object>() {
        @Override
        public Object getService()
        {
          return service;
        }

        @Override
        public String getProperty(String sKey)
        {
          return properties.getProperty(sKey);
        }

        @Override
        public Properties getProperties()
        {
          return properties;
        }
      });
    }

    @Override
    public List<IServiceRef<Object>> getServiceReferences(ServiceCaller callerContext, String sServiceClassName, String sFilter)
    {
      List<IServiceRef<Object>> refs = new ArrayList<>();
      for (int i = 0; i < _refs.size(); i++) {
        if (_classNames.get(i).equals(sServiceClassName)) {
          refs.add(_refs.get(i));
        }
      }
      return refs;
    }

    @Override
    public <T> T getService(ServiceCaller callerContext, Class<T> serviceClazz)
    {
      // Lookups are expected to go only through getServiceReferences by class name; the other
      // queries throw, so a test fails if ServiceUtil calls them.
      throw new UnsupportedOperationException();
    }

    @Override
    public Object getService(ServiceCaller callerContext, String sServiceClassName)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public <T> List<T> getServices(ServiceCaller callerContext, Class<T> serviceClazz, String sFilter)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public <T> List<IServiceRef<T>> getServiceReferences(ServiceCaller callerContext, Class<T> serviceClazz, String sFilter)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public File getBundleLocation(Class<?> bundleClass)
    {
      return null;
    }

    @Override
    public IBundleInfo getBundleInfo(Class<?> bundleClass)
    {
      return null;
    }

    @Override
    public void dispose(ServiceCaller callerContext)
    {
    }
  }

  @Test
  void twoThreadsMakingTheSameContextServiceAtOnceBothGetTheOneKept() throws Exception
  {
    TestServiceProvider provider = TestServiceProvider.install();
    // each thread makes its service before either of them keeps one
    CyclicBarrier bothMaking = new CyclicBarrier(2);
    IIDCreatorService.Factory factory = ctx -> {
      try {
        // Each factory call waits here until the other thread reaches the same point, so both make
        // a service before either is kept; the timeout ends the wait if the two calls never
        // overlap.
        bothMaking.await(10, TimeUnit.SECONDS);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      return creator(ctx);
    };
    provider.putService(IIDCreatorService.Factory.class, factory);
    IParasoftServiceContext ctx = context("yes");

    ExecutorService threads = Executors.newFixedThreadPool(2);
    try {
      Future<IIDCreatorService> first = threads.submit(() -> ServiceUtil.getService(IIDCreatorService.class, ctx));
      Future<IIDCreatorService> second = threads.submit(() -> ServiceUtil.getService(IIDCreatorService.class, ctx));
      // Both threads get the same instance even though the factory made two.
      assertSame(first.get(10, TimeUnit.SECONDS), second.get(10, TimeUnit.SECONDS));
      // A later lookup returns that same kept instance.
      assertSame(first.get(), ServiceUtil.getService(IIDCreatorService.class, ctx));
    } finally {
      threads.shutdownNow();
    }
  }
}
