/*
 * Rewrites a class with ASM while answering the common-superclass queries that ClassWriter makes
 * when it recomputes stack map frames. Each writer hands those queries to a CommonSuperClassFinder
 * fixed at construction. The finder loads both types through its own classloader and walks the
 * superclass chain to a shared ancestor. A finder built from URIs or URLs owns a URLClassLoader
 * that close releases once writing is done.
 */
package com.ellelia.jtest.instrumentation.core.processors.common;

import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

@Deprecated
public class ModifiedClassWriter extends ClassWriter {

    /**
     * Answers every getCommonSuperClass call this writer receives; it is set once and never
     * replaced.
     */
    private final CommonSuperClassFinder _finder;

    private ModifiedClassWriter(ClassReader classReader, int flags, CommonSuperClassFinder finder) {
        super(classReader, flags);
        _finder = finder;
    }

    /**
     * Uses the system classloader, so both merged types must be loadable from the application
     * class path, otherwise the answer falls back to java/lang/Object.
     */
    public static ModifiedClassWriter defaultWriter(ClassReader classReader, int flags) {
        return new ModifiedClassWriter(classReader, flags, CommonSuperClassFinder.withSystemClassloader());
    }

    public static ModifiedClassWriter newWriter(ClassReader classReader, int flags, CommonSuperClassFinder finder) {
        return new ModifiedClassWriter(classReader, flags, finder);
    }

    @Override
    protected String getCommonSuperClass(String type1, String type2) {
        // ClassWriter calls this with internal names (slash-separated) when two reference types
        // meet at a merge point; the answer comes entirely from the finder.
        return _finder.getCommonSuperClass(type1, type2);
    }

    public static class CommonSuperClassFinder {

        private final ClassLoader _classloader;
        /**
         * True only for the finder from withoutURLs, which answers java/lang/Object for every pair
         * without loading anything.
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

        public static CommonSuperClassFinder withUris(List<URI> uris) {
            // A null parent means lookups search only the bootstrap classes and the given
            // locations, not the application class path; URIs that cannot become URLs are dropped
            // by asUrls.
            URLClassLoader classloader = new URLClassLoader(asUrls(uris), null);
            return new CommonSuperClassFinder(classloader);
        }

        public static CommonSuperClassFinder withUrls(List<URL> urls) {
            URLClassLoader classloader = new URLClassLoader(urls.toArray(new URL[urls.size()]), null);
            return new CommonSuperClassFinder(classloader);
        }

        /**
         * Closes the loader that withUris or withUrls made, and with it the jar files it opened.
         */
        public void close() {
            if (_classloader instanceof URLClassLoader && _classloader != ClassLoader.getSystemClassLoader()) {
                try {
                    ((URLClassLoader) _classloader).close();
                } catch (IOException e) {
                    RuntimeLogger.error(e);
                }
            }
        }

        /*
         * Resolves both types through this finder's classloader rather than the classloader that loaded this class.
         * Falls back to java/lang/Object when no classloader is set or a type cannot be loaded.
         */
        public String getCommonSuperClass(final String type1, final String type2) {
            if (_withoutClassloader) {
                return JAVA_LANG_OBJECT;
            }
            Class<?> c;
            Class<?> d;
            try {
                // Passing false for initialize loads the classes without running their static
                // initializers.
                c = Class.forName(type1.replace('/', '.'), false, _classloader);
                d = Class.forName(type2.replace('/', '.'), false, _classloader);
            } catch (Throwable e) {
                RuntimeException runtimeException = new RuntimeException(
                        "Error when resolving super common super type for: " + type1 + " and " + type2, e);
                RuntimeLogger.debug(runtimeException.getMessage());
                return JAVA_LANG_OBJECT;
            }
            // Example: type1 java/lang/Number and type2 java/lang/Integer returns
            // java/lang/Number, because Number is assignable from Integer.
            if (c.isAssignableFrom(d)) {
                return type1;
            }
            if (d.isAssignableFrom(c)) {
                return type2;
            }
            // When either side is an interface, the shared supertype is reported as
            // java/lang/Object rather than searched.
            if (c.isInterface() || d.isInterface()) {
                return JAVA_LANG_OBJECT;
            } else {
                // Climbs c's superclasses until one accepts d; it stops at the latest at Object,
                // which every class extends. Example: Integer and Long go Integer, Number, and
                // Number accepts Long, giving java/lang/Number.
                do {
                    c = c.getSuperclass();
                } while (!c.isAssignableFrom(d));
                return c.getName().replace('.', '/');
            }
        }

        static URL[] asUrls(List<URI> uris) {

            // Malformed URIs are logged and skipped, so the returned array can be shorter than the
            // input list.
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
