package com.ellelia.jtest.util.tests;

import com.ellelia.jtest.configuration.internal.PreferencesValidator;
import com.ellelia.jtest.configuration.internal.TestConfigurationValidator;
import com.ellelia.jtest.controller.Controller;
import com.ellelia.jtest.controller.api.configuration.IConfigurationService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.controller.internal.osgi.FrameworkServicesProvider;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The embedded framework as the launcher starts it: the program's services of <code>JtestServices</code> registered
 * and the {@link ServiceUtil} provider over its registry; the controller's activator is not started (a test is the run).
 */
public final class TestFramework {

  private static final String _SERVICES = "com.ellelia.jtest.controller.internal.osgi.JtestServices"; //$NON-NLS-1$

  private TestFramework() {
  }

  /**
   * @param bActivators whether the activators of the service list are started first, as the launcher does
   */
  public static Framework start( boolean bActivators ) throws Exception {
    Map<String, String> configuration = new HashMap<String, String>();
    configuration.put( Constants.FRAMEWORK_STORAGE, Files.createTempDirectory( "jtest-osgi-test" ).toString() ); //$NON-NLS-1$
    configuration.put( Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT );
    configuration.put( "jtest.installdir", new File( "install" ).getAbsolutePath() ); //$NON-NLS-1$
    Framework framework = new FrameworkFactory().newFramework( configuration );
    framework.init();
    BundleContext context = framework.getBundleContext();
    ServiceUtil.setServicesProvider( new FrameworkServicesProvider( context ) );
    Class<?> services = Class.forName( _SERVICES );
    if( bActivators ) {
      NonPublic.call( null, services, "startActivators", context ); //$NON-NLS-1$
    }
    NonPublic.call( null, services, "register", context ); //$NON-NLS-1$
    return framework;
  }

  /**
   * The run's context as the controller makes it from the switches (<code>jtest.configuration</code> a test
   * configuration of the installation): the configuration service's steps up to its licence check, which refuses
   * (134), then the steps after that check. <code>rules</code>, the test's own rule switches, are added to the test
   * configuration as a user's copy of it would hold them. The controller then holds the context, as before its
   * <code>validateLicense</code>.
   */
  public static IJtestApplicationContext context( Controller controller, Properties arguments, Properties rules ) throws Exception {
    arguments.setProperty( "jtest.installdir", new File( "install" ).getAbsolutePath() ); //$NON-NLS-1$ //$NON-NLS-2$
    IJtestApplicationContext[] created = new IJtestApplicationContext[1];
    try {
      ServiceUtil.getService( IConfigurationService.class ).createApplicationContext( arguments, context -> {
        context.getTestConfiguration().getProperties().putAll( rules );
        created[0] = context;
      } );
      throw new IllegalStateException( "The licence check passed" ); //$NON-NLS-1$
    } catch( ExitCodeException exc ) {
      if( exc.getExitCode() != 134 ) {
        throw exc;
      }
    }
    IJtestApplicationContext context = created[0];
    Class<?> creatorClass = Class.forName( "com.ellelia.jtest.configuration.internal.osgi.ContextCreator" ); //$NON-NLS-1$
    Object creator = NonPublic.call( null, creatorClass, "newInstance", arguments, null ); //$NON-NLS-1$
    NonPublic.call( null, creatorClass, "simpleClasspathFile", context, context.getPreferences(), context.getConsole() ); //$NON-NLS-1$
    NonPublic.call( creator, "listConfigsIfRequested", context, context.getConsole() ); //$NON-NLS-1$
    NonPublic.call( creator, "update", context ); //$NON-NLS-1$
    PreferencesValidator.validate( context );
    new TestConfigurationValidator( context ).validate();
    NonPublic.set( controller, "_applicationContext", context ); //$NON-NLS-1$
    NonPublic.call( controller, "updateParallelProcessingSettings" ); //$NON-NLS-1$
    NonPublic.set( controller, "_console", context.getConsole() ); //$NON-NLS-1$
    return context;
  }

  public static void stop( Framework framework ) throws Exception {
    ServiceUtil.setServicesProvider( null );
    framework.stop();
    framework.waitForStop( 10000 );
  }
}
