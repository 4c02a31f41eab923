package shaded.com.parasoft.instrumentation.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Utility class for file operations.
 */
public final class FileUtil {

    /**
     * Sizes both buffered stream wrappers and the copy array in copyFile.
     */
    private static final int BUFFER_SIZE = 32 * 1024; // In bytes: 32K = 32768 bytes.

    /**
     * SimpleDateFormat keeps mutable state; it is only used inside generateSessionId, which holds
     * the FileUtil class lock.
     */
    private static final DateFormat _SESSION_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmm");
    private static final String _UNDERSCORE = "_";

    /**
     * Extension used for session runtime data files.
     */
    public static final String _SESSION_DATA_EXTENSION = ".data";

    private FileUtil() {
        // do nothing...
    }

    /**
     * Generates session id based on timestamp and incremental value.
     *
     * @param file
     *            the parent directory
     * @param sPrefix
     *            the id prefix
     * @return session id
     */
    synchronized private static String generateSessionId(File file, String sPrefix) {
        // Starts at -1 so the first pre-increment yields suffix 0.
        int i = -1;
        final String sTimestamp = _SESSION_TIMESTAMP_FORMAT.format((new GregorianCalendar()).getTime());
        // String.valueOf turns a null prefix into "null". Prefix "p" gives "p<yyyyMMdd>_<HHmm>_",
        // and the counter is appended to that.
        String sBase = new StringBuffer(String.valueOf(sPrefix)).append(sTimestamp).append(_UNDERSCORE).toString();
        String sId;

        // Picks the first counter with no "<id>.data" file in the directory. The file is not
        // created here, so two calls in the same minute return the same id until one of the files
        // exists.
        do {
            sId = new StringBuffer(sBase).append(++i).toString();
        } while (new File(file, new StringBuffer(sId).append(_SESSION_DATA_EXTENSION).toString()).exists());

        return sId;
    }

    /**
     * @param file
     *            a directory to store file in
     * @return runtime file description
     */
    synchronized public static RuntimeFile getRuntimeFile(final File file, final String sPrefix) {

        // Static synchronized, so it shares the class lock with generateSessionId.
        final String sId = generateSessionId(file, sPrefix);
        final File runtimeFile = new File(file, new StringBuffer(sId).append(_SESSION_DATA_EXTENSION).toString());

        return new RuntimeFile(runtimeFile, sId);
    }

    /**
     * Parses id out of the runtime data file name.
     *
     * @param file
     *            file received from getRuntimeFile()
     * @param sPrefix
     *            data file prefix
     * @return the id part
     */
    public static String getSessionIdFromFile(final File file, final String sPrefix) {
        // sPrefix is ignored and the prefix stays in the id, so "p..._0.data" gives "p..._0".
        // Names shorter than ".data" (5 chars) throw StringIndexOutOfBoundsException.
        String sName = file.getName();
        int iEndIndex = sName.length() - _SESSION_DATA_EXTENSION.length();

        return sName.substring(0, iEndIndex);
    }

    /**
     * Reads the default "__default__" channel.
     */
    public static List getSessionFiles(File dirPerm, final String sPrefix) {
        return getSessionFiles(dirPerm, sPrefix, InstrumentationConstants.DEFAULT_CHANNEL);
    }

    public static List getSessionFiles(File dirPerm, final String sPrefix, String sChannel) {
        // Channel files live in "<dirPerm>/<channel>".
        File dir = new File(new StringBuffer().append(dirPerm).append("/").append(sChannel).toString());

        // A missing channel directory returns null, not an empty list.
        if (!dir.exists()) {
            return null;
        }

        // Only regular files that start with the prefix and end with ".data" count.
        File[] aFiles = dir.listFiles(new FileFilter() {
            public boolean accept(final File file) {
                if (file.isFile() && file.getName().startsWith(sPrefix)
                        && file.getName().endsWith(_SESSION_DATA_EXTENSION)) {
                    return true;
                }

                return false;
            }
        });

        // The list is fixed-size and backed by the array.
        return Arrays.asList(aFiles);
    }

    public static List getAvailableChannels(File dirCoverage) {
        File[] aDirsChannels = getAvailableChannelsDirs(dirCoverage);

        List lstChannels = new ArrayList();
        if (aDirsChannels == null) {
            return lstChannels;
        }
        for (int i = 0; i < aDirsChannels.length; i++) {
            lstChannels.add(aDirsChannels[i].getName());
        }

        return lstChannels;
    }

    /**
     * Every subdirectory counts as a channel except names ending in "__debug__". Returns null when
     * dirCoverage is not a readable directory, and the order follows listFiles.
     */
    public static File[] getAvailableChannelsDirs(File dirCoverage) {
        File[] aDirsChannels = dirCoverage.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && !pathname.getName().endsWith(InstrumentationConstants.EXTRA_DEBUG_DIR_NAME)) {
                    return true;
                }

                return false;
            }
        });

        return aDirsChannels;
    }

    /**
     * Returns file similar to given and not yet exists.
     *
     * @param file
     *            base file pointer
     * @return unused file that simply another of given
     */
    public static File getAnotherIfExists(final File file) {
        // Appends a counter to the whole absolute path with no separator: "out.data" becomes
        // "out.data0", then "out.data1", and so on.
        if (!file.exists()) {
            return file;
        }

        int i = 0;
        File ret = file;

        while (ret.exists()) {
            final String sName = new StringBuffer(file.getAbsolutePath()).append(i).toString();
            ret = new File(sName);
            i++;
        }

        return ret;
    }

    /**
     * Analog to {@link #isClassFile(String)}.
     *
     * @param file
     * @return see {@link #isClassFile(String)}.
     */
    public static boolean isClassFile(final File file) {
        return isClassFile(file.getName());
    }

    /**
     * Checks whether name ends with {@link IStringConstants#CLASS}.
     *
     * @param sFile
     * @return true if the name ends with ".class" false otherwise
     */
    public static boolean isClassFile(final String sFile) {
        // Case is ignored, so "Foo.CLASS" matches; a name without a dot has extension "" and
        // fails.
        return IStringConstants.CLASS.equalsIgnoreCase(getExtension(sFile));
    }

    /**
     * The same as {@link Helper#isEmptyStringTrimmed(String)}.
     *
     * @param string
     *            to check
     * @return true if the string is empty, false otherwise
     */
    public static boolean isEmptyStringTrimmed(final String string) {
        if (string == null || string.trim().length() == 0) {
            return true;
        }

        return false;
    }

    /**
     * A weak heuristic-based check, based on the file extension only.
     *
     * @param file
     * @return true if is a *.jar or *.war file
     */
    public static boolean isJarWarFile(final File file) {
        final String sExt = getExtension(file);

        return IStringConstants.JAR.equalsIgnoreCase(sExt) || IStringConstants.WAR.equalsIgnoreCase(sExt);
    }

    /**
     * Checks if the name has extension {@link IStringConstants#JAVA}.
     *
     * @param sFile
     * @return true if name has .java extension, false otherwise
     */
    public static boolean isJavaFile(final String sFile) {
        return IStringConstants.JAVA.equalsIgnoreCase(getExtension(sFile));
    }

    /**
     * Tries to detect whether supplied {@link File} is a readable file.
     *
     * @param file
     *            the file to check
     * @return true if it is a file and it can be read, false otherwise
     */
    public static boolean isReadable(final File file) {
        // Directories are rejected even when readable.
        if (file != null && file.exists() && !file.isDirectory() && file.canRead()) {
            return true;
        }

        return false;
    }

    /**
     * Checks whether it seems possible to write target file.
     *
     * @param target
     *            file
     * @return true if the provided file can be written to
     */
    public static boolean isWritable(final File target) {
        if (target == null) { // mandatory
            return false;
        }

        // still can not guarantee good results here... at least provide some typical sense checks
        if (!target.exists()) {
            return true;
        }

        return !target.isDirectory() && target.canWrite();
    }

    /**
     * Removes the extension (the part from the last dot on) from the given name.
     * <ul>
     * <li><code>Foo.java</code> => <code>Foo</code>
     * <li><code>Bar.class</code> => <code>Bar</code>
     * </ul>
     *
     * @param name
     *            to process
     * @return name without its extension
     */
    public static String trimExtension(final String name) {
        // The name must contain a dot, or lastIndexOf returns -1 and substring throws. "a.b.java"
        // gives "a.b", and "Foo." gives "Foo".
        return name.substring(0, name.lastIndexOf(new StringBuffer(IStringConstants.PACKAGE_SEPARATOR)
                .append(getExtension(name)).toString()));
    }

    /**
     * Creates stream to write to.
     *
     * @param target
     *            file to append results to
     * @return stream to the raw data store
     */
    public static File initOutput(File target) {
        // Picks an unused name, writes only an object stream header, and closes it. The chosen
        // file is returned even when writing failed, and the error is only logged.
        if (target == null) {
            return null;
        }

        target = getAnotherIfExists(target);

        FileOutputStream outputRaw = null;
        ObjectOutputStream outputObject = null;

        try {
            outputRaw = new FileOutputStream(target.getAbsolutePath(), true);
            outputObject = new ObjectOutputStream(outputRaw);
            outputObject.flush();
        } catch (final IOException e) {
            RuntimeLogger.error(e);
        } finally {
            Helper.close(outputObject);
            Helper.close(outputRaw);
        }

        return target;
    }

    /**
     * An analog of {@link File#renameTo(File)} but does not have any issues accross FS boundaries.
     *
     * @param from
     *            file to copy from
     * @param to
     *            file to copy to
     * @throws IOException
     *             See also {@link FileInputStream#FileInputStream(File)}, {@link FileOutputStream#FileOutputStream(File)}
     *             , {@link InputStream#read(byte[])} and {@link OutputStream#write(byte[], int, int)}
     */
    public static void copyFile(File from, File to) throws IOException {
        // File.equals compares path strings, so only identical spellings of a path are caught
        // here.
        if (from.equals(to)) {
            RuntimeLogger.warn("Trying to copy file onto itself!");
            return;
        }

        FileInputStream fisFrom = null;
        FileOutputStream fosTo = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        try {
            fisFrom = new FileInputStream(from);
            bis = new BufferedInputStream(fisFrom, BUFFER_SIZE);
            // The target is truncated, not appended to.
            fosTo = new FileOutputStream(to);
            bos = new BufferedOutputStream(fosTo, BUFFER_SIZE);

            final byte[] aBytes = new byte[BUFFER_SIZE];
            int iLength = 0;

            while ((iLength = bis.read(aBytes)) != -1) {
                bos.write(aBytes, 0, iLength);
            }
            bos.flush();
        } finally {
            // Buffered wrappers close first so their remaining bytes are flushed into the
            // underlying streams before those are closed.
            close(bis);
            close(bos);
            close(fisFrom);
            close(fosTo);
        }
    }

    /**
     * Tears down resources allocated for stream to avoid unforeseen leaks. To be used in finally<br>
     * Just a wrapper around specific method.
     *
     * @param output
     *            raw to close
     */
    private static void close(final OutputStream output) {
        // Flush and close fail independently, so a failed flush still lets close run.
        if (output != null) {
            try {
                output.flush();
            } catch (final IOException ex) {
                // should be performed anyway to make reasonable attempt at cleanup
            }

            try {
                output.close();
            } catch (final IOException ex) {
                // should be performed anyway to make reasonable attempt at cleanup
            }
        }
    }

    /**
     * Tears down resources allocated for stream to avoid unforeseen leaks. To be used in finally<br>
     * Just a wrapper around specific method.
     *
     * @param input
     *            raw to close
     */
    private static void close(final InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ioe) {
                // No need.
            }
        }
    }

    /**
     * Performs only naive check by extracting the part following the last dot (".").
     *
     * @param file
     * @return part of the file name that follows last dot or empty string if no dot
     */
    private static String getExtension(final File file) {
        return getExtension(file.getName());
    }

    /**
     * Blank or null names give "". "archive.tar.gz" gives "gz", ".class" gives "class", and "Foo."
     * gives "".
     */
    private static String getExtension(final String name) {
        if (Helper.isEmptyStringTrimmed(name)) {
            return IStringConstants.EMPTY;
        }

        int lastDot = name.lastIndexOf('.');

        if (lastDot > -1) { // has some extension
            return name.substring(lastDot + 1);
        }

        return IStringConstants.EMPTY; // no extension
    }
}
