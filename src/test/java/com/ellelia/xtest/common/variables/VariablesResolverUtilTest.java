/*
 * Checks the global resolver from VariablesResolverUtil, which replaces ${name} and ${name:arg}
 * references by asking the registered IDynamicVariableProvider services. The setup swaps the
 * ServiceUtil registry for one that returns two ranked providers, and the teardown puts the former
 * registry back so the replacement does not reach other tests. The expected results show the
 * higher-ranked provider answering first, a null answer passing the reference on, unknown or
 * unclosed references left as written, and the caller's context handed through to the providers.
 */
package com.ellelia.xtest.common.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ellelia.xtest.common.api.variables.IDynamicVariableProvider;
import com.ellelia.xtest.common.api.variables.IVariablesResolver;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IServiceRef;
import com.ellelia.xtest.services.api.IServicesProvider;
import com.ellelia.xtest.services.api.ServiceCaller;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Variables are resolved through the IDynamicVariableProvider services registered in the
 * ServiceUtil registry, highest ranking first.
 */
public class VariablesResolverUtilTest
{
  /**
   * Registry in place before each test, put back by restore.
   */
  private IServicesProvider _former;
  private final List<IServiceRef<Object>> _providers = new ArrayList<>();
  /**
   * The last context the low-ranked provider received.
   */
  private IParasoftServiceContext _seenContext;

  @BeforeEach
  void register()
  {
    _former = ServiceUtil.getServicesProvider();
    // low ranking: knows "name" and "home"
    addProvider( 1, ( sName, sArg, ctx ) -> {
      _seenContext = ctx;
      return "name".equals( sName ) ? "low" : "home".equals( sName ) ? "/opt/home" : null;
    } );
    // high ranking: knows "name" and "upper:<arg>"
    addProvider( 10, ( sName, sArg, ctx ) -> "name".equals( sName ) ? "high"
      : "upper".equals( sName ) && sArg != null ? sArg.toUpperCase() : null );
    // The low provider is listed first, so the "high" expected for ${name} must come from ranking,
    // not from list order.
    ServiceUtil.setServicesProvider( registry( _providers ) );
  }

  @AfterEach
  void restore()
  {
    ServiceUtil.setServicesProvider( _former );
  }

  @Test
  void substitutesThroughRankedProvidersAndKeepsUnknownVariables()
  {
    IVariablesResolver resolver = VariablesResolverUtil.getGlobalVariablesResolver();
    // Traced: name gives "high" from ranking 10; home is known only to the low provider; upper:abc
    // gives "ABC"; both providers return null for unknown, so it stays; "${broken" has no closing
    // brace and stays.
    assertEquals( "high|/opt/home/x|ABC|${unknown}|${broken", //
      resolver.performSubstitution( "${name}|${home}/x|${upper:abc}|${unknown}|${broken" ) );
    assertEquals( "plain text", resolver.performSubstitution( "plain text" ) );
  }

  @Test
  void givesTheContextToTheProviders()
  {
    IParasoftServiceContext context = Properties::new;
    assertEquals( "/opt/home", VariablesResolverUtil.getGlobalVariablesResolver().performSubstitution( "${home}", context ) );
    assertSame( context, _seenContext );
  }

  @Test
  void resolvesTheInnermostOfNestedBraces()
  {
    // Only the inner ${home} is a complete reference, so it is replaced; the outer text then names
    // a variable no provider knows and stays.
    assertEquals( "${a/opt/home}", VariablesResolverUtil.getGlobalVariablesResolver().performSubstitution( "${a${home}}" ) );
  }

  /**
   * Wraps a provider in a service reference whose service.ranking property carries iRanking, the
   * property the expected ordering depends on.
   */
  private void addProvider( int iRanking, IDynamicVariableProvider provider )
  {
    Properties props = new Properties();
    props.setProperty( "service.ranking", Integer.toString( iRanking ) );
    _providers.add( new IServiceRef<Object>() {
      @Override
      public Object getService()
      {
        return provider;
      }

      @Override
      public String getProperty( String sKey )
      {
        return props.getProperty( sKey );
      }

      @Override
      public Properties getProperties()
      {
        return props;
      }
    } );
  }

  /**
   * A registry holding the given variable providers only.
   */
  static IServicesProvider registry( List<IServiceRef<Object>> providers )
  {
    return new IServicesProvider() {
      @Override
      public List<IServiceRef<Object>> getServiceReferences( ServiceCaller caller, String sClassName, String sFilter )
      {
        // Only a lookup by the provider interface's class name gets the providers; every other
        // query here gets an empty list or null.
        return IDynamicVariableProvider.class.getName().equals( sClassName ) ? providers : new ArrayList<>();
      }

      @Override
      public <T> T getService( ServiceCaller caller, Class<T> clazz )
      {
        return null;
      }

      @Override
      public Object getService( ServiceCaller caller, String sClassName )
      {
        return null;
      }

      @Override
      public <T> List<T> getServices( ServiceCaller caller, Class<T> clazz, String sFilter )
      {
        return new ArrayList<>();
      }

      @Override
      public <T> List<IServiceRef<T>> getServiceReferences( ServiceCaller caller, Class<T> clazz, String sFilter )
      {
        return new ArrayList<>();
      }

      @Override
      public File getBundleLocation( Class<?> bundleClass )
      {
        return null;
      }

      @Override
      public IBundleInfo getBundleInfo( Class<?> bundleClass )
      {
        return null;
      }

      @Override
      public void dispose( ServiceCaller caller )
      {
      }
    };
  }
}
