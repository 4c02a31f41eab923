/*
 * Loads p.Plugin and creates an instance, either through a URLClassLoader over the given URLs, in
 * one case only after finding signing certificates on its jar entry, or through this class's own
 * loader.
 */
package p;

import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;

public class SigClass {

  Object unverified( URL[] urls ) throws Exception {
    // The new loader delegates to the system class loader first, so a p.Plugin found there wins
    // over the URLs.
    ClassLoader loader = URLClassLoader.newInstance( urls );
    Class<?> c = loader.loadClass( "p.Plugin" );
    // Class.newInstance calls the no-argument constructor and passes on any exception it throws,
    // checked or not.
    return c.newInstance();
  }

  Object verified( URL[] urls ) throws Exception {
    ClassLoader loader = URLClassLoader.newInstance( urls );
    URL url = loader.getResource( "p/Plugin.class" );
    // getResource gives null when no URL holds p/Plugin.class, and the cast needs a jar: URL.
    JarURLConnection connection = (JarURLConnection)url.openConnection();
    // A null certificate array makes the method return null without loading the class.
    if( connection.getCertificates() == null ) {
      return null;
    }
    Class<?> c = loader.loadClass( "p.Plugin" );
    return c.newInstance();
  }

  Object ownLoader() throws Exception {
    Class<?> c = getClass().getClassLoader().loadClass( "p.Plugin" );
    return c.newInstance();
  }
}
