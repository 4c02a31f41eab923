package com.ellelia.jtest.instrumentation.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;

/**
 * Generic helper method class. Everything that can not be placed anywhere else yet and should be in one place.
 *
 */
public final class Helper {

    public final static String LINE_SEPARATOR = System.getProperty("line.separator");

    public final static String INDENT = "    ";

    /**
     * Guards the lazy load of _userMap. After the first load the map is cached for the JVM, so
     * later calls with a different dirOutput still get the first directory's map.
     */
    private static final Object _LOCK = new Object();
    public static final String USER_MAP_FILENAME = "users_map.properties";

    private static volatile Properties _userMap = null;

    private Helper() {
        // do notning...
    }

    /**
     * Tears down reader resources.
     *
     * @param rdr
     *            the reader to close
     */
    public static void close(final Reader rdr) {
        if (rdr != null) {
            try {
                rdr.close();
            } catch (final IOException ioe) {
                RuntimeLogger.error(ioe);
            }
        }
    }

    /**
     * Tears down writer resources.
     *
     * @param wrt
     *            the writer to close
     */
    public static void close(final Writer wrt) {
        if (wrt != null) {
            try {
                wrt.close();
            } catch (final IOException ioe) {
                RuntimeLogger.error(ioe);
            }
        }
    }

    /**
     * Tears down stream resources.
     *
     * @param is
     *            the input stream to close
     */
    public static void close(final InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (final IOException ioe) {
                RuntimeLogger.error(ioe);
            }
        }
    }

    /**
     * Tears down stream resources.
     *
     * @param os
     *            the output stream to close
     */
    public static void close(final OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (final IOException ioe) {
                RuntimeLogger.error(ioe);
            }
        }
    }

    /**
     * Tears down jar resources.
     *
     * @param jar
     *            jar file
     */
    public static void close(final JarFile jar) {
        if (jar != null) {
            try {
                jar.close();
            } catch (final IOException ioe) {
                RuntimeLogger.error(ioe);
            }
        }
    }

    /**
     * @param string
     *            to be tested
     * @return whether that string empty or contains only whitespace characters
     */
    public static boolean isEmptyStringTrimmed(final String string) {
        if (string == null || string.trim().length() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Maps user name to string not dependent on special character set and length.
     *
     * @param sUser
     *            the user name
     * @param dirOutput
     *            the output directory
     * @return mapped name of a user
     */
    public static String mapUserName(final String sUser, final String dirOutput) {
        // The default provider uses the current time in milliseconds as the unique part.
        return mapUserName(sUser, dirOutput, _DEFAULT_UUID_PROVIDER);
    }

    /**
     * Maps user name to string not dependent on special character set and length.
     *
     * @param sUser
     *            the user name
     * @param dirOutput
     *            the output directory
     * @param uuidProvider
     *            the unique identification provider
     * @return mapped name of a user
     */
    static String mapUserName(final String sUser, final String dirOutput, final IUniqueIdProvider uuidProvider) {
        // Names already acceptable as directory names are returned unchanged and are never written
        // to the mapping.
        if (sUser == null) {
            return null;
        }

        if (StringUtil.isDirNameAcceptable(sUser)) {
            return sUser;
        }

        final Properties pts = getUserMapping(dirOutput);
        String sMapped = pts.getProperty(sUser);

        if (sMapped != null) { // found an existing mapping
            return sMapped;
        }

        // Builds "<short>_<uid>"; on a clash the counter goes onto that original, giving
        // "<short>_<uid>1", then "<short>_<uid>2".
        final String sShort = StringUtil.removeUnsafe(sUser);
        int i = 0;

        sMapped = new StringBuffer(String.valueOf(sShort)).append("_").append(uuidProvider.getUID()).toString();

        final String sOrigMapped = sMapped;

        // Uniqueness is checked only against values in the mapping, not against directories on
        // disk.
        while (isMappedDirNamePresent(sMapped, dirOutput)) {
            i++;
            sMapped = new StringBuffer(sOrigMapped).append(i).toString();
        }

        // Each new mapping rewrites the whole mapping file.
        return storeMappedUserName(pts, dirOutput, sUser, sMapped);
    }

    /**
     * @param pts
     *            user map
     * @param dirOutput
     *            dir to store users mapping file in
     * @param sUser
     *            to be mapped
     * @param sMapped
     *            the desired mapping
     * @return mapped value
     */
    private static String storeMappedUserName(final Properties pts, final String dirOutput, final String sUser,
            final String sMapped) {
        pts.setProperty(sUser, sMapped);
        storeMapping(dirOutput, pts);

        return sMapped;
    }

    /**
     * Provides means to retrieve information about user to directory mapping.
     *
     * @param dirOutput
     *            the output directory
     * @return mapping
     */
    public static Properties getUserMapping(final String dirOutput) {
        // A missing file or a failed read leaves an empty map cached. The file is not read again
        // until clearMapping resets the cache.
        Properties pts = _userMap;

        if (pts == null) {
            synchronized (_LOCK) {
                pts = _userMap;

                if (pts == null) { // double lock check
                    pts = new Properties();

                    final File file = new File(new StringBuffer(String.valueOf(dirOutput)).append(IStringConstants.SLASH)
                            .append(USER_MAP_FILENAME).toString());

                    if (file.exists() && file.isFile()) {
                        FileInputStream fis = null;

                        try {
                            fis = new FileInputStream(file);
                            pts.load(fis);
                        } catch (final IOException ioe) {
                            RuntimeLogger.error(ioe);
                        } finally {
                            close(fis);
                        }
                    }

                    _userMap = pts;
                }
            }
        }

        return pts;
    }

    /**
     * Writes the user mapping into the output directory.
     *
     * @param dirOutput
     *            the output directory
     * @param pts
     *            the mapping to store
     */
    public static void storeMapping(final String dirOutput, final Properties pts) {
        // Overwrites "<dirOutput>/users_map.properties" with the full map; write failures are only
        // logged.
        final File file = new File(new StringBuffer(String.valueOf(dirOutput)).append(IStringConstants.SLASH)
                .append(USER_MAP_FILENAME).toString());
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            pts.store(fos, "user name to directory name mapping, please do not modify this file");
        } catch (final IOException ioe) {
            RuntimeLogger.error(ioe);
        } finally {
            close(fos);
        }
    }

    /**
     * Provides mapping from directory name to user.
     *
     * @param sDirName
     *            name of the output directory the receive mapped name of
     * @param dirOutput
     *            where exists mapping
     * @return mapped name or directory name if mapping missed
     */
    static String getMappedName(final String sDirName, final String dirOutput) {
        // Reverse lookup by linear scan. If several users map to the same name, the first in the
        // Properties iteration order wins; with no match the directory name itself is returned.
        if (sDirName == null) {
            return null;
        }

        Iterator iter = getUserMapping(dirOutput).entrySet().iterator();

        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter.next();

            if (sDirName.equals(entry.getValue())) {
                return entry.getKey().toString();
            }
        }

        return sDirName;
    }

    /**
     * Checks whether the given directory name is already used.
     *
     * @param sMapped
     *            directory name to check for
     * @param dirOutput
     *            where exists mapping
     * @return true if the specified directory name is already used
     */
    private static boolean isMappedDirNamePresent(final String sMapped, final String dirOutput) {
        if (sMapped == null) {
            return false;
        }

        final Iterator iter = getUserMapping(dirOutput).values().iterator();

        while (iter.hasNext()) {
            if (sMapped.equals(iter.next().toString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * <b>For testing purposes only.</b><br>
     *
     * Cleans up the cached mapping.
     */
    static void clearMapping() {
        // The next getUserMapping call reloads the map from disk.
        _userMap = null;
    }

    /**
     * Default provider, based on the current time.
     */
    private static final IUniqueIdProvider _DEFAULT_UUID_PROVIDER = new IUniqueIdProvider() {

        // Calls within the same millisecond return equal ids; mapUserName resolves those clashes
        // with its counter suffix.
        public String getUID() {
            return Long.toString(System.currentTimeMillis());
        }
    };

    /**
     * Supplies unique identifiers for mapped user names.
     */
    public interface IUniqueIdProvider {

        /**
         * @return a provided unique identifier
         */
        String getUID();
    }
}
