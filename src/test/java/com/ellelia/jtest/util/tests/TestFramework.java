package com.ellelia.jtest.util.tests;

import com.ellelia.jtest.controller.internal.osgi.FrameworkServicesProvider;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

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

  public static void stop( Framework framework ) throws Exception {
    ServiceUtil.setServicesProvider( null );
    framework.stop();
    framework.waitForStop( 10000 );
  }
}
