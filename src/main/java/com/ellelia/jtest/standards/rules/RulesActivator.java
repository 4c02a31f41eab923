/*
 * OSGi bundle activator that stores the bundle context at start and exposes the most recently
 * constructed activator through a static field. Static helpers use that instance to look up bundle
 * entries: findResolved strips the $nl$/ prefix and asks the bundle for the entry, and getDocZip
 * and getFile turn the resulting URL into a path or a File. findResolved throws
 * IllegalStateException until start has stored a context.
 */
package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;

import java.io.File;
import java.net.URL;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class RulesActivator implements BundleActivator, IJtestLogger
{
  private static RulesActivator _this;
  private BundleContext _context = null;

  public RulesActivator()
  {
    // The framework constructs the activator; this static reference is what getInstance returns.
    _this = this;
  }

  protected BundleContext getContext()
  {
    return _context;
  }

  public void start(BundleContext context) throws Exception
  {
    _context = context;

  }

  /**
   * Leaves the stored context in place.
   */
  public final void stop(BundleContext context) throws Exception
  {

  }

  /**
   * Returns the shared instance.
   * 
   */
  public static RulesActivator getInstance()
  {
    return _this;
  }

  public String getPluginId()
  {
    Bundle bundle = _context.getBundle();
    return bundle == null ? null : bundle.getSymbolicName();
  }

  public static String getDocZip()
  {
    URL doc_zip = RulesActivator.findResolved("$nl$/doc.zip");
    return doc_zip.getPath();
  }

  public static URL findResolved(String sPath)
  {
    RulesActivator plugin = getInstance();
    BundleContext context = plugin.getContext();
    if (context == null)
    {
      StaticLogger.errorTrace("Bundle not initialized yet!");
      throw new IllegalStateException("Bundle not initialized yet!");
    }
    Bundle bundle = context.getBundle();
    // The locale folder variable resolves to the bundle root. Returns null when the bundle has no
    // entry at this path.
    URL entry = bundle.getEntry(sPath.replace("$nl$/", ""));
    return entry;
  }

  public static File getFile(String sRelativePath)
  {
    URL findResolved = findResolved(sRelativePath);
    String sFile = findResolved.getFile();
    return new File(sFile);
  }
}
