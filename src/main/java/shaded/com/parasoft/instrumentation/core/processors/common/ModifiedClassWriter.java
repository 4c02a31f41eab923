/*
 * ClassWriter that passes its common-superclass lookup, which ASM uses when computing stack map
 * frames, to a CommonSuperClassFinder. A finder either answers java/lang/Object for every pair, or
 * loads both types through its class loader without initializing them and compares them. Loaders
 * built from URL or URI lists have a null parent, so they resolve classes only from those
 * locations and the bootstrap classes. Such finders hold open resources until close is called.
 */
package shaded.com.parasoft.instrumentation.core.processors.common;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import shaded.com.parasoft.instrumentation.util.RuntimeLogger;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.ClassWriter;

/**
 * ClassWriter which uses custom classloader to find common parent of given two types.
 */
public class ModifiedClassWriter extends ClassWriter {

   private final CommonSuperClassFinder _finder;

   private ModifiedClassWriter(final ClassReader classReader, final int flags, CommonSuperClassFinder finder) {
      super(classReader, flags);
      this._finder = finder;
   }

   public static ModifiedClassWriter defaultWriter(final ClassReader classReader, final int flags) {
      // Resolves types through the system class loader.
      return new ModifiedClassWriter(classReader, flags, CommonSuperClassFinder.withSystemClassloader());
   }

   public static ModifiedClassWriter newWriter(final ClassReader classReader, final int flags, CommonSuperClassFinder finder) {
      return new ModifiedClassWriter(classReader, flags, finder);
   }

   @Override
   protected String getCommonSuperClass(final String type1, final String type2) {
      return _finder.getCommonSuperClass(type1, type2);
   }

   /**
    * Finder for common super class.
    */
   public static class CommonSuperClassFinder {

      private final ClassLoader _classloader;
      /**
       * True only for withoutURLs, where _classloader is null.
       */
      private final boolean _withoutClassloader;

      private static final String JAVA_LANG_OBJECT = "java/lang/Object";

      private CommonSuperClassFinder() {
         _withoutClassloader = true;
         _classloader = null;
      }

      private CommonSuperClassFinder(ClassLoader classloader) {
         _withoutClassloader = false;
         _classloader = classloader;
      }

      public static CommonSuperClassFinder withoutURLs() {
         return new CommonSuperClassFinder();
      }

      public static CommonSuperClassFinder withSystemClassloader() {
         return new CommonSuperClassFinder(ClassLoader.getSystemClassLoader());
      }

      public static CommonSuperClassFinder withUris(final List<URI> uris) {
         // A URI that cannot be turned into a URL is logged and dropped by asUrls, so the loader
         // may search fewer locations than were given.
         URLClassLoader classloader = new URLClassLoader(asUrls(uris), null);
         return new CommonSuperClassFinder(classloader);
      }

      public static CommonSuperClassFinder withUrls(final List<URL> urls) {
         URLClassLoader classloader = new URLClassLoader(urls.toArray(new URL[urls.size()]), null);
         return new CommonSuperClassFinder(classloader);
      }

      /**
       * Closes the loader that withUris or withUrls made, and with it the jar files it opened.
       */
      public void close() {
         // The system loader is never closed, even when it is a URLClassLoader. The null loader of
         // withoutURLs fails the instanceof check, so close does nothing for it.
         if (_classloader instanceof URLClassLoader && _classloader != ClassLoader.getSystemClassLoader()) {
            try {
               ((URLClassLoader) _classloader).close();
            } catch (IOException e) {
               RuntimeLogger.error(e);
            }
         }
      }

      public String getCommonSuperClass(final String type1, final String type2) {
         if(_withoutClassloader) {
            return JAVA_LANG_OBJECT;
         }
         Class<?> c, d;
         try {
            // Internal names use '/', while Class.forName expects '.', so java/util/ArrayList
            // becomes java.util.ArrayList; false keeps static initializers from running.
            c = Class.forName(type1.replace('/', '.'), false, _classloader);
            d = Class.forName(type2.replace('/', '.'), false, _classloader);
         } catch (Throwable e) {
            RuntimeException runtimeException = new RuntimeException("Error when resolving super common super type for: " + type1 + " and " + type2, e);
            RuntimeLogger.debug(runtimeException.getMessage());
            return JAVA_LANG_OBJECT;
         }
         // If one type is a supertype of the other, it is the answer: java/util/List with
         // java/util/ArrayList returns java/util/List.
         if (c.isAssignableFrom(d)) {
            return type1;
         }
         if (d.isAssignableFrom(c)) {
            return type2;
         }
         // When either type is an interface and neither contains the other, Object is returned.
         if (c.isInterface() || d.isInterface()) {
            return JAVA_LANG_OBJECT;
         } else {
            // Climbs c's superclasses until one is a supertype of d; java/lang/Integer with
            // java/lang/Double gives java/lang/Number. Because c is not an interface, the climb
            // stops at Object at the latest.
            do {
               c = c.getSuperclass();
            } while (!c.isAssignableFrom(d));
            return c.getName().replace('.', '/');
         }
      }

      /**
       * Keeps the input order and skips, after logging, any URI that cannot convert, so the array
       * can be shorter than the list.
       */
      static URL[] asUrls(final List<URI> uris) {
         List<URL> urls = new ArrayList<URL>(uris.size());
         for (URI uri : uris) {
            try {
               urls.add(uri.toURL());
            } catch (MalformedURLException e) {
               RuntimeLogger.error(e);
            }
         }
         return urls.toArray(new URL[urls.size()]);
      }

   }

}
