package com.ellelia.jtest.flowanalyzer.rules.framework;

import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.net.URL;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class RulesActivator implements BundleActivator {

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( RulesActivator.class );
  private static RulesActivator _this = null;

  private BundleContext _context = null;

  /**
   * Registers this instance as the shared activator.
   */
  public RulesActivator() {
    // The constructor publishes the instance statically. getInstance returns the last constructed
    // activator, or null before any exists.
    _this = this;
  }

  /**
   * Provides information about the current context of OSGi bundle.
   * 
   * @return Bundle's context.
   */
  protected BundleContext getContext() {
    return _context;
  }

  public void start( BundleContext context ) throws Exception {
    // The context is set only here, and stop does not clear it.
    _context = context;
  }

  public final void stop( BundleContext context ) throws Exception {
    // nothing
  }

  /**
   * Provides the established instance of this bundle's activator
   * 
   * @return Static instance of this class.
   */
  public static RulesActivator getInstance() {
    return _this;
  }

  /**
   * Provides the plug-in id for this bundle
   */
  public String getPluginId() {
    Bundle bundle = _context.getBundle();
    // A null bundle gives a null id, not an exception.
    return (bundle == null) ? null : bundle.getSymbolicName();
  }

  /**
   * Provides path to doc.zip file.
   * 
   * @return Path of the doc.zip entry.
   */
  public static String getDocZip() {
    URL docZip = findResolved( "$nl$/doc.zip" );
    return docZip.getPath();
  }

  /**
   * Resolves the requested path relative to the root of this bundle.
   * 
   * @param sPath Path - relative to the bundle root.
   * @return URL of the bundle entry.
   * @throws IllegalStateException
   */
  public static URL findResolved( String sPath ) {
    RulesActivator plugin = getInstance();
    BundleContext context = plugin.getContext();
    // Resolution is refused until start has stored a context.
    if ( context == null ) {
      _LOGGER.errorTrace( "Bundle not initialized yet!" );
      throw new IllegalStateException( "Bundle not initialized yet!" );
    }

    Bundle bundle = context.getBundle();
    // The locale folder variable resolves to the bundle root. Bundle.getEntry returns null when no
    // such entry exists. That null is returned to the caller as is.
    URL entry = bundle.getEntry( sPath.replace( "$nl$/", "" ) );
    return entry;
  }

  /**
   * Provides access to file from relative path (relative to the bundle root).
   * 
   * @param sRelativePath Path - relative to the bundle root.
   * @return File from resolved URL.
   */
  public static File getFile( String sRelativePath ) {
    URL resolved = findResolved( sRelativePath );
    // URL.getFile keeps any query part, whereas getDocZip uses getPath.
    String sFile = resolved.getFile();
    return new File( sFile );
  }

}
