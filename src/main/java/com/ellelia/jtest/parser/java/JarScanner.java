package com.ellelia.jtest.parser.java;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.reflect.ClassPath;
import com.google.common.reflect.ClassPath.ClassInfo;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IJtestCompilation;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Parses jars and scan for classes
 * Immutable final class
 *
 */
@ThreadSafe
public final class JarScanner implements IJtestLogger {

    /**
     * Cache for a {@link JarEntry}
     */
    private final LoadingCache<String, JarEntry> _jarCache;

    /**
     * Cache of a data built from a {@link IJtestCompilation}
     */
    private final LoadingCache<IJtestCompilation, List<String>> _compilationCache;

    /**
     * Loads JAR entry (parse jar and add to cache jar with classes) if not yet present in cache
     *
     */
    @ThreadSafe
    private static class JarEntryLoader extends CacheLoader<String, JarEntry> {

        /**
         * A loader may not return null, so a jar that cannot be opened or scanned is cached as
         * EMPTY, which holds no classes. That result is reused rather than retried until the value
         * is reclaimed.
         */
        @Override
        public JarEntry load(String sKey) throws Exception {
            return JarEntry.createEntry(sKey).or(JarEntry.EMPTY);
        }
    }

    /**
     * Loads information about project if not yet present in cache
     *
     */
    private static class CompilationJarsLoader extends CacheLoader<IJtestCompilation, List<String>> {

        @Override
        public List<String> load(IJtestCompilation compilationData) throws Exception {
            // The path list is cached per compilation object, so a compilation is looked up by its
            // own equals and hashCode.
            return CompilationUtil.paths(compilationData);
        }
    }

    /**
     *
     * <p>
     * Creates an {@code JarScanner} with cache initialization
     *
     * @param jarCache     cache of jar entries
     * @param arrayCache   cache of jar paths per compilation
     */
    private JarScanner(LoadingCache<String, JarEntry> jarCache,
                       LoadingCache<IJtestCompilation, List<String>> arrayCache) {

        _jarCache = jarCache;
        _compilationCache = arrayCache;
    }

    /**
     * <p>
     * Checks if there is provided class in {@code p_compilationData}
     *
     * @param p_compilationData project to search in classpath
     * @param sFullQualifiedClassName class name
     *
     * @return true - if a class is present in a project, false otherwise
     */
    public boolean checkIfPresent(IJtestCompilation p_compilationData, String sFullQualifiedClassName) {

        // Paths are tried in the order the compilation gives them, and the first jar that holds
        // the class ends the search.
        for (String sPath : getCompilationJars(p_compilationData)) {

            try {

                // A loader failure comes wrapped in ExecutionException. It is logged and the next
                // path is tried, so one unreadable entry does not hide a class found in a later
                // one.
                JarEntry jarEntry = _jarCache.get(sPath);

                if (!jarEntry.haveClass(sFullQualifiedClassName)) {
                    continue;
                }

                return true;

            } catch (ExecutionException e) {
                error(e);
            }
        }

        return false;
    }

    /**
     * <p>
     * Prepare list of paths to jars provided by pointed {@link IJtestCompilation}
     *
     * @param p_compilation compilation to retrieve paths information from
     * @return list of paths
     */
    private List<String> getCompilationJars(IJtestCompilation p_compilation) {

        try {
            return _compilationCache.get(p_compilation);
        } catch (ExecutionException e) {
            error(e);
            // With no paths, checkIfPresent finds nothing and returns false.
            return Collections.emptyList();
        }
    }

    /**
     * <p>
     * Creates and initializes new instance of {@code JarScanner}
     *
     * @return instance of {@code JarScanner}
     */
    public static JarScanner newInstance() {

        CacheLoader<String, JarEntry> jarLoader = new JarEntryLoader();

        // Soft values let the garbage collector drop scanned jars under memory pressure. The next
        // lookup then scans the file again. The initial capacity only sizes the table and is no
        // limit.
        LoadingCache<String, JarEntry> jarCache = CacheBuilder
                .newBuilder()
                .initialCapacity(14)
                .softValues()
                .build(jarLoader);

        CacheLoader<IJtestCompilation, List<String>> compilationsCache = new CompilationJarsLoader();

        LoadingCache<IJtestCompilation, List<String>> compilationJarsCache = CacheBuilder
                .newBuilder()
                .initialCapacity(10)
                .softValues()
                .build(compilationsCache);

        return new JarScanner(jarCache, compilationJarsCache);
    }

    /**
     * <p>
     * Utility class for preparing list of paths provided by
     * a {@link IJtestCompilation} to jars.
     *
     * We are interetested only in elements related to jars, so each entry is
     * checked whether is related to JDK or user jars.
     *
     */
    static final class CompilationUtil implements IJtestLogger {

        /** extension for modular java runtime libraries */
        private static final String _JMOD  = "jmod";

        /** name of directory where library files are stored */
        private static final String _JMODS = _JMOD + 's';

        static List<String> paths(final IJtestCompilation p_data) {
            return prepareEntries(p_data);
        }

        /**
         * Filters <code>paths</code> and return those related to JAR files.<br>
         *
         * Entry is considered as JAR entry if its file name is one of the known JDK jar names.
         *
         * @param p_paths list of paths to filter
         *
         * @return list of entries related to JAR files located in JDK home
         */
        private static List<String> filter(List<String> p_paths) {

            List<String> filtered = new ArrayList<String>();

            for (String sPath : p_paths) {

                if (JDKJars.contains(sPath)) {
                    filtered.add(sPath);
                }
            }

            return Collections.unmodifiableList(filtered);
        }

        /**
         * Prepare entries list from given {@link IJtestCompilation} instance.<br>
         *
         * If bootpath list is empty, entries from class path are taken and filtered down to known JDK jars.
         * If a jmods directory exists for the bootpath, the jmod files found in it are returned,
         * otherwise the bootpath entries are returned as they are.
         *
         * @param p_data compilation to retrieve
         *
         * @return list of entries related to JDK libraries
         */
        private static List<String> prepareEntries(final IJtestCompilation p_data) {

            List<String> bootpathData = p_data.getBootpath();

            // Without a bootpath, the JDK jars are picked out of the class path by file name
            // alone.
            if (bootpathData.isEmpty()) {
                return filter(p_data.getClasspath());
            }

            // For a runtime laid out with a jmods folder, the jmod files stand in for the bootpath
            // entries.
            if (isJMODDirectoryExist(bootpathData)) {
                return getContentOfJMODSDirectory(bootpathData);
            }

            // The bootpath list itself is returned unfiltered and uncopied.
            return bootpathData;
        }

        private static boolean isJMODDirectoryExist(List<String> p_bootpathData) {

            // Guards the get(0) in getPathToJMODSDirectory.
            if (p_bootpathData.isEmpty()) {
                return false;
            }

            final Path pathToJMODSDirectory = getPathToJMODSDirectory(p_bootpathData);

            return pathToJMODSDirectory.toFile().exists();
        }

        /**
         * For the first bootpath entry like <code>JDK_HOME/lib/file</code> return <code>JDK_HOME/jmods</code>
         */
        private static Path getPathToJMODSDirectory(List<String> p_bootpathData) {

            // Only the first entry is used, and it must have at least two ancestor folders. For
            // example, "/opt/jdk/lib/x.jar" gives "/opt/jdk/lib", then "/opt/jdk", then
            // "/opt/jdk/jmods".
            final String sBootpathItem = p_bootpathData.get(0);
            final Path pathToLIBDirectory = Paths.get(sBootpathItem).getParent();
            final Path pathToJDKLib = pathToLIBDirectory.getParent();

            return pathToJDKLib.resolve(_JMODS);
        }

        private static List<String> getContentOfJMODSDirectory(List<String> p_bootpathData) {

            Path pathToJmodsDirectory = getPathToJMODSDirectory(p_bootpathData);

            // Stays empty when the folder cannot be listed, so callers never get null.
            List<String> result = Collections.emptyList();
            // Files.list returns only the direct children, not subfolders. The stream holds an
            // open directory handle and is closed here.
            try (Stream<Path> fileStream = Files.list(pathToJmodsDirectory)) {

                result = fileStream.
                    map(Path::toAbsolutePath). // convert to absolute path
                    map(Path::toString).
                    filter(CompilationUtil::isJMODFile).
                    collect(Collectors.toList());

            } catch (IOException p_ex) {
                StaticLogger.error(p_ex);
            }

            return result;
        }

        private static boolean isJMODFile(String p_sFileName) {
            // Matches by suffix on the full path, e.g. "/opt/jdk/jmods/java.base.jmod". A name
            // only ending in "jmod" without the dot does not match.
            return p_sFileName.endsWith( '.' + _JMOD);
        }

        /**
         * Class provides information about JDK jars file names stored
         * in fixed location.
         *
         */
        @Immutable
        static class JDKJars {

            /** List of known JAR file names. */
            private static final Set<String> _JDKJars = getJDKJars();

            /**
             * Check if pointed jar file name is known to as valid JDK jar.
             *
             * @param p_sPath jar file name, full path
             * @return true if is known as JDK jar, false otherwise
             */
            static boolean contains(String p_sPath) {

                // The folder part is ignored, so "/any/where/rt.jar" counts as a JDK jar.
                final String sJarName = new File(p_sPath).getName();

                return _JDKJars.contains(sJarName);
            }

            /**
             * Get list of JDK specific jars . List contains JDK jar names
             *
             * @return set of jar names
             */
            private static Set<String> getJDKJars() {

                return ImmutableSet.of(
                    "rt.jar",
                    "resources.jar",
                    "jsse.jar",
                    "jce.jar",
                    "charsets.jar",
                    "jfr.jar",
                    "deploy.jar",
                    "plugin.jar",
                    "management-agent.jar",
                    "jfxswt.jar",
                    "javaws.jar"
                );

            }
        }
    }

    /**
     *
     * <p>
     * Represents JAR entry, contains path to file and map that associates class name
     * with {@link ClassInfo} object
     *
     */
    @Immutable
    final static class JarEntry {

        /**
         * Empty entry
         */
        static JarEntry EMPTY = new JarEntry("", Collections.<String, ClassInfo>emptyMap());

        /** prefix for folder with binary class files */
        private static final String _CLASSES  = "classes";

        private final String _sPath;
        private final Map<String, ClassInfo> _classes;

        /**
         * <p>
         * Initialize class entry with provided entry path and map of classes stored in it.
         *
         * @param sPath jar path
         * @param classes map of classes within a jar
         */
        private JarEntry(String sPath, Map<String, ClassInfo> classes) {
            _sPath = sPath;
            _classes = classes;
        }

        @Override
        public boolean equals(Object obj) {

            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            if (!(obj instanceof JarEntry)) {
                return false;
            }

            JarEntry other = (JarEntry)obj;

            // Identity is the path alone; the class map plays no part, which keeps equals
            // consistent with hashCode.
            return Objects.equals(_sPath, other._sPath);
        }

        @Override
        public int hashCode() {
            return _sPath.hashCode();
        }

        @Override
        public String toString() {
            return _sPath;
        }

        /**
         * <p>
         * Checks if this entry have's desired class
         *
         * @param sFullQualifiedClassName class name to find
         * @return true - this entry contains class, false otherwise.
         */
        boolean haveClass(String sFullQualifiedClassName) {

            // Classes in a jmod file sit under a classes/ folder, so the scanned name carries that
            // prefix. For example, "java.lang.String" is also looked up as
            // "classes.java.lang.String".
            String sFullQualifiedClassNameForJDK11OrHigher = new StringBuilder()
                .append( _CLASSES )
                .append( '.' )
                .append( sFullQualifiedClassName )
                .toString();

            if ( !_classes.containsKey( sFullQualifiedClassName ) &&
                !_classes.containsKey( sFullQualifiedClassNameForJDK11OrHigher )) {
                return false;
            }

            return true;
        }

        /**
         * <p>
         * Create {@code JarEntry} from provided path. On error (such as: unable to load a jar)
         * an {@code Optional.Absent} is returned.
         *
         * @param sPath jar path to be built into {@code JarEntry}
         *
         * @return the entry or absent value
         */
        static Optional<JarEntry> createEntry(String sPath) {

            final Optional<URLClassLoader> loader = fromPath(sPath);

            if (loader.isPresent()) {

                try {
                    // With a null parent, the scan covers only the given file and not the
                    // application class path.
                    final ClassPath classPath = ClassPath.from(loader.get());

                    final Map<String, ClassInfo>  namesToClasses = transform(classPath.getAllClasses());

                    // A scan failure falls through to absent, which the cache loader turns into
                    // EMPTY.
                    return Optional.of(new JarEntry(sPath, namesToClasses));
                } catch (IOException e) {
                    //pass on error;
                }
            }

            return Optional.absent();
        }

        /**
         * <p>
         * Creates (if possible) {@link URLClassLoader} for provided path.
         *
         * @param sPath the entry path
         * @return the loader or absent
         */
        private static Optional<URLClassLoader> fromPath(String sPath) {

            final Optional<URL[]> url = pathToURL(sPath);

            if (url.isPresent()) {
                // The null parent cuts the loader off from the application class loader.
                return Optional.of(new URLClassLoader(url.get(), null));
            }

            return Optional.absent();
        }

        /**
         * <p>
         * Creates {@link URL} object for provided path to {@link File}. File must exist
         * on a disk, otherwise an {@code Optional.Absent} is returned.
         *
         * @param sPath file path to be converted into {@link URL} object
         *
         * @return list that holds file url
         */
        private static Optional<URL[]> pathToURL(String sPath) {
            File file = new File(sPath);
            try {
                // A missing file gives absent rather than an exception.
                if (file.exists()){
                  return Optional.of(new URL[]{ file.toURI().toURL() });
                }
            } catch (MalformedURLException e) {
                //pass on error
            }
            return Optional.absent();
        }

        /**
         * <p>
         * Given a set of {@link ClassInfo} transform them into map of
         * {@code class name : ClassInfo} entries in order of their appearance.
         *
         * @param classes set of classes to transform into map
         *
         * @return unmodifiable copy of linked hash map
         */
        private static Map<String, ClassInfo> transform(final Set<ClassInfo> classes) {

            LinkedHashMap<String, ClassInfo> builder = Maps.newLinkedHashMap();

            for (ClassInfo info : classes) {
                // When two entries share a class name, the later one replaces the earlier. The map
                // keeps the scan order.
                builder.put(info.getName(), info);
            }

            return ImmutableMap.copyOf(builder);
        }
    }

}
