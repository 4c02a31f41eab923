/*
 * Keeps one process-wide manager that installs a preference provider whose system-properties
 * provider hands out a URLClassLoader. Anyone asking the application preference provider for a
 * class loader then gets one that can see jars added at run time. The constructor installs a
 * loader with no URLs, parented on this class's loader. addJars replaces it with a loader over the
 * given jars. Creation goes through the synchronized getInstance, so only one manager is built.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.DefaultPreferenceProvider;
import com.ellelia.preferences.DefaultSystemPropertiesPreferenceProvider;
import com.ellelia.preferences.SystemPropertiesPreferenceProvider;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

public final class JavaScriptClassLoaderManager implements IJtestLogger
{
  private static JavaScriptClassLoaderManager _manager;

  /**
   * Returns the wrapped system-properties provider, falling back to the default one when none was
   * given.
   */
  static private final class JavaPreferenceProvider extends DefaultPreferenceProvider
  {
    private final JavaSystemPropertiesPreferenceProvider _javaPrefProvider;

    public JavaPreferenceProvider( final JavaSystemPropertiesPreferenceProvider provider )
    {
      _javaPrefProvider = provider;
    }

    @Override
    public SystemPropertiesPreferenceProvider getSystemPropertiesPreferenceProvider()
    {
      if( _javaPrefProvider == null ) {
        return super.getSystemPropertiesPreferenceProvider();
      }
      else {
        return _javaPrefProvider;
      }
    }
  }

  /**
   * Returns the wrapped loader, falling back to the default loader when none was given.
   */
  static private final class JavaSystemPropertiesPreferenceProvider extends DefaultSystemPropertiesPreferenceProvider
  {
    private final ClassLoader _classLoader;

    public JavaSystemPropertiesPreferenceProvider( final ClassLoader loader )
    {
      _classLoader = loader;
    }

    @Override
    public ClassLoader getClassLoader()
    {
      if( _classLoader == null ) {
        return super.getClassLoader();
      }
      return _classLoader;
    }
  }

  private JavaScriptClassLoaderManager()
  {
    final URLClassLoader urlLoader = new URLClassLoader( new URL[0], getClass().getClassLoader() );
    final JavaSystemPropertiesPreferenceProvider prov = new JavaSystemPropertiesPreferenceProvider( urlLoader );
    final JavaPreferenceProvider propProvider = new JavaPreferenceProvider( prov );
    AppPreferenceProvider.setProvider( propProvider );
  }

  /**
   * Forces creation of the manager, which installs the initial empty-URL provider.
   */
  synchronized public static void init()
  {
    getInstance();
  }

  synchronized public static JavaScriptClassLoaderManager getInstance()
  {
    if( _manager == null ) {
      _manager = new JavaScriptClassLoaderManager();
    }
    return _manager;
  }

  /**
   * A null array is treated as empty and gives a loader with no URLs. Files whose URL conversion
   * fails are logged and skipped, and count compacts the array: with three files where the second
   * fails, the loader gets the first and third URLs. Each call installs a fresh provider built
   * from only these files, so jars from earlier calls are not carried over.
   */
  public void addJars( File[] files )
  {
    if( files == null ) {
      files = new File[0];
    }
    final URL[] urls = new URL[files.length];
    int count = 0;
    for( int i = 0; i < files.length; i++ ) {
      try {
        urls[count] = files[i].toURL();
        count++;
      }
      catch( final Exception e ) {
        error( e );
      }
    }
    final URLClassLoader urlLoader = new URLClassLoader( Arrays.copyOf( urls, count ), getClass().getClassLoader() );
    final JavaSystemPropertiesPreferenceProvider prov = new JavaSystemPropertiesPreferenceProvider( urlLoader );
    final JavaPreferenceProvider propProvider = new JavaPreferenceProvider( prov );
    AppPreferenceProvider.setProvider( propProvider );
  }

}
