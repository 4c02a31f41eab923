/*
 * Keeps the instance the OSGi framework constructs in a static field, and keeps the bundle context
 * that start receives. Static helpers can then read files packaged in the bundle. findResolved
 * works only after start has stored the context; before that it logs an error and throws
 * IllegalStateException.
 */
package com.ellelia.jtest.standards;

import com.ellelia.jtest.common.logging.StaticLogger;

import java.net.URL;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class CheckersActivator implements BundleActivator {

  /**
   * The standards plugin singleton instance.
   */
  private static CheckersActivator _this;

  /**
   * The plugin context.
   */
  private BundleContext _context = null;

  /**
   * Constructs the plugin object.
   */
  public CheckersActivator() {
    super();
    // The most recently constructed instance replaces any earlier one; getInstance and
    // findResolved read this field.
    _this = this;
  }

  /**
   * Returns the plugin bundle context.
   */
  protected BundleContext getContext() {
    return _context;
  }

  /**
   * {@inheritDoc}
   */
  public void start( BundleContext context ) throws Exception {
    _context = context;
  }

  /**
   * {@inheritDoc}
   */
  public final void stop( BundleContext context ) throws Exception {
  }

  public static CheckersActivator getInstance() {
    return _this;
  }

  public String getPluginId( ) {
    final Bundle bundle = _context.getBundle();
    // Yields null rather than failing when the context reports no bundle.
    return bundle == null ? null : bundle.getSymbolicName();
  }

  public static URL findResolved( final String sPath ) {
    CheckersActivator plugin = getInstance();
    final BundleContext context = plugin.getContext();
    if( context == null ) {
      StaticLogger.errorTrace( "Bundle not initialized yet!" );
      throw new IllegalStateException( "Bundle not initialized yet!" );
    }
    Bundle bundle = context.getBundle();
    // getEntry resolves the path against the bundle's own contents and returns null when no such
    // entry exists.
    URL entry = bundle.getEntry( sPath );
    return entry;
  }
}
