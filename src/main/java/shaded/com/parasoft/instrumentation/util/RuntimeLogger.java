package shaded.com.parasoft.instrumentation.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Performs low risk output. Requires no initialization.
 */
public class RuntimeLogger {

    /**
     * Standard output is the default. The static block below replaces it only when the debug
     * directory property is non-blank at class initialization; setting the property later has no
     * effect.
     */
    private static ILoggerBackend _backend = SystemOutLogger.getInstance();

    static {
        // The property name is "_extra_debug_dir_".
        final String sLoggingDir = System.getProperty(InstrumentationConstants.EXTRA_DEBUG_DIR_PROPERTY);

        if (sLoggingDir != null && sLoggingDir.trim().length() > 0) {
            RuntimeLogger._backend = FilesystemLogger.getInstance(sLoggingDir);
        }
    }

    /**
     * Logs a message if and only if debugging was activated by {@link System} property:
     *
     * <pre>
     *     LOG.LEVEL=4
     * </pre>
     *
     * @param message
     *            the message string to log
     */
    public static void debug(final String message) {
        _backend.debug(message);
    }

    /**
     * Logs an error message.
     *
     * @param t
     *            the message to log
     */
    public static void error(final String t) {
        _backend.error(t);
    }

    /**
     * Convenience method for logging exceptions.
     *
     * @param t
     *            the throwable to log
     */
    public static void error(final Throwable t) {
        // Logs the full stack trace as text through the backend's error(String).
        // LeveledBackend.error(Throwable), by contrast, logs only toString(). PrintStream and new
        // String both use the default charset, so the text round-trips.
        ByteArrayOutputStream bos = null;
        PrintStream ps = null;

        try {
            bos = new ByteArrayOutputStream();
            ps = new PrintStream(bos);
            t.printStackTrace(ps);

            _backend.error(new String(bos.toByteArray()));
        } finally {
            Helper.close(ps);
            Helper.close(bos);
        }
    }

    /**
     * Logs a message without any additional configuration. Simply contacts underlying logging infrastructure and writes
     * message. If nothing was configured, might be noops but preferred to use.
     *
     * @param message
     *            the message to store into log
     */
    public static void info(final String message) {
        _backend.info(message);
    }

    /**
     * Assigns new backend to logger.
     *
     * @param backend
     *            to use
     */
    public static void setBackend(final ILoggerBackend backend) {
        // Replaces the backend for all later calls, including one chosen by the static block.
        _backend = backend;
    }

    /**
     * Logs a message if and only if warnings were activated by {@link System} property:
     *
     * <pre>
     *     LOG.LEVEL=2
     * </pre>
     *
     * @param message
     *            the message string to log
     */
    public static void warn(final String message) {
        _backend.warn(message);
    }

    /**
     * @return true if the debug level has been activated
     */
    public static boolean isDebugOn() {
        return _backend.isDebugOn();
    }

    /**
     * Destination that log messages are passed to.
     */
    public static interface ILoggerBackend {

        /**
         * Logs messages issued at development time.
         *
         * @param message
         *            to log as debug one
         */
        void debug(String message);

        /**
         * Logs errors.
         *
         * @param message
         *            the message
         */
        void error(String message);

        /**
         * Logs errors.
         *
         * @param t
         *            associated exception
         */
        void error(Throwable t);

        /**
         * Contacts logging directly.
         *
         * @param message
         *            to use
         */
        void info(String message);

        /**
         * @return true if debugging is enabled
         */
        boolean isDebugOn();

        /**
         * Logs messages possibly useful for user.
         *
         * @param message
         *            the message
         */
        void warn(String message);
    }

    /**
     * Allows implementations to provide logging through underlying log system only if desired level has been requested
     * by user. The level is read from the "LOG.LEVEL" {@link System} property.
     */
    public static abstract class LeveledBackend implements ILoggerBackend {

        /**
         * Read once per JVM. With LOG.LEVEL unset the level is 1 (errors only). Values below 1 are
         * raised to 1, and non-numeric values select 4, debug. For example "0" gives 1, "abc"
         * gives 4, and "9" logs everything.
         */
        private final static int _LOG_LEVEL;
        static {
            int iLogLevel = Level.ERROR.getLevel();
            final String sLevel = System.getProperty("LOG.LEVEL");

            if (sLevel != null) {
                try {
                    iLogLevel = Integer.parseInt(sLevel);
                    iLogLevel = iLogLevel < 1 ? 1 : iLogLevel; // low boundary
                } catch (final NumberFormatException nfe) {
                    iLogLevel = Level.DEBUG.getLevel();
                }
            }

            _LOG_LEVEL = iLogLevel;
        }

        /**
         * Public entry points are final, so subclasses cannot bypass the level filter and only
         * supply the *Impl output.
         */
        public final void debug(final String message) {
            if (shouldLog(Level.DEBUG)) {
                debugImpl(message);
            }
        }

        public final void error(final String message) {
            if (shouldLog(Level.ERROR)) {
                errorImpl(message);
            }
        }

        /**
         * Only toString() is logged here, without the stack trace.
         */
        public final void error(final Throwable t) {
            if (shouldLog(Level.ERROR)) {
                errorImpl(t.toString());
            }
        }

        public final void info(final String message) {
            if (shouldLog(Level.INFO)) {
                infoImpl(message);
            }
        }

        public final boolean isDebugOn() {
            // True only when the configured level is at least 4.
            if (Level.DEBUG.getLevel() <= _LOG_LEVEL) {
                return true;
            }

            return false;
        }

        public final void warn(final String message) {
            if (shouldLog(Level.WARN)) {
                warnImpl(message);
            }
        }

        /**
         * To be redefined in subclasses.
         *
         * @param message
         *            to use
         */
        protected abstract void debugImpl(final String message);

        /**
         * To be redefined in subclasses.
         *
         * @param message
         *            to use
         */
        protected abstract void errorImpl(final String message);

        /**
         * To be redefined in subclasses.
         *
         * @param message
         *            to use
         */
        protected abstract void infoImpl(final String message);

        /**
         * To be redefined in subclasses.
         *
         * @param message
         *            to use
         */
        protected abstract void warnImpl(final String message);

        private boolean shouldLog(final Level level) {
            // A message is logged when the configured level is at least its level. LOG.LEVEL=2
            // logs ERROR and WARN but drops INFO and DEBUG.
            if (_LOG_LEVEL >= level.getLevel()) {
                return true;
            }

            return false;
        }
    }

    /**
     * Simplistic logger that wraps everything in default standard output stream. Safe to use, even if logging driver is
     * not in place.
     */
    private static class SystemOutLogger extends LeveledBackend {

        private final static ILoggerBackend _INSTANCE = new SystemOutLogger();
        /**
         * Produces lines like "[JTEST][WARN]: text ", with a trailing space. The message is a
         * format argument, so quotes or braces in it are printed as is.
         */
        private final static String _TEMPLATE = "[JTEST][{0}]: {1} ";
        private final static MessageFormat _FORMATTER = new MessageFormat(_TEMPLATE);
        /**
         * Captured at class initialization, so a later System.setOut does not affect this logger.
         */
        private static final PrintStream _OUT = System.out;

        /**
         * @return the shared instance
         */
        static ILoggerBackend getInstance() {
            return SystemOutLogger._INSTANCE;
        }

        /**
         * Print naively all of that.
         *
         * @param message
         *            to print
         *
         * @see shaded.com.parasoft.instrumentation.util.RuntimeLogger.LeveledBackend#debugImpl(java.lang.String)
         */
        protected void debugImpl(final String message) {
            logImpl(message, Level.DEBUG);
        }

        /**
         * Print naively all of that.
         *
         * @param message
         *            to print
         *
         * @see shaded.com.parasoft.instrumentation.util.RuntimeLogger.LeveledBackend#errorImpl(java.lang.String)
         */
        protected void errorImpl(final String message) {
            logImpl(message, Level.ERROR);
        }

        /**
         * Print naively all of that.
         *
         * @param message
         *            to print
         *
         * @see shaded.com.parasoft.instrumentation.util.RuntimeLogger.LeveledBackend#infoImpl(java.lang.String)
         */
        protected void infoImpl(final String message) {
            logImpl(message, Level.INFO);
        }

        /**
         * Prints the message with its level label.
         *
         * @param message
         *            to print
         * @param level
         *            level of the message
         */
        protected void logImpl(String message, Level level) {
            _OUT.println(_FORMATTER.format(new Object[] { level.getLabel(), message }));
        }

        /**
         * Print naively all of that.
         *
         * @param message
         *            to print
         *
         * @see shaded.com.parasoft.instrumentation.util.RuntimeLogger.LeveledBackend#warnImpl(java.lang.String)
         */
        protected void warnImpl(final String message) {
            logImpl(message, Level.WARN);
        }
    }

    /**
     * Stores the log into "runtime.log" under the given directory, falling back to standard output if the file can not
     * be opened. Flushes after each entry.
     */
    private static class FilesystemLogger extends LeveledBackend {

        /**
         * getInstance builds a new logger and a new stream on every call; the static block in
         * RuntimeLogger calls it once.
         */
        private static ILoggerBackend _INSTANCE;
        private final static String _TEMPLATE = "[JTEST][{0}][{1}]: {2} ";
        private final static MessageFormat _FORMATTER = new MessageFormat(_TEMPLATE);
        /**
         * "HH" is a 24-hour clock, so no am/pm marker is needed; the pattern has no year.
         */
        private final static SimpleDateFormat _DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss");
        private final PrintStream _OUT;

        /**
         * Constructor
         *
         * @param directory
         *            to save runtime files under
         */
        private FilesystemLogger(final String directory) {
            _OUT = getPrintStream(directory);
        }

        /**
         * @param directory
         *            to store log entries under.
         * @return reference to the print stream being used or standard one if opening of the specified has failed
         */
        protected PrintStream getPrintStream(final String directory) {
            try {
                // Append mode keeps entries from earlier runs. If the file cannot be opened, the
                // stack trace goes to standard error and logging falls back to standard output.
                return new PrintStream(new FileOutputStream(new StringBuffer(directory).append("/runtime.log")
                        .toString(), true));
            } catch (final FileNotFoundException e) {
                e.printStackTrace();

                return System.out;
            }
        }

        /**
         * @param directory
         *            to store log under
         * @return instance with requested directory to display to
         */
        static ILoggerBackend getInstance(String directory) {
            FilesystemLogger._INSTANCE = new FilesystemLogger(directory);

            return FilesystemLogger._INSTANCE;
        }

        /*
         * (non-Javadoc)
         *
         * @see shaded.com.parasoft.instrumentation.util.RuntimeLogger.LeveledBackend#debugImpl(java.lang.String)
         */
        protected void debugImpl(String message) {
            logImpl(message, Level.DEBUG);
        }

        /*
         * (non-Javadoc)
         *
         * @see shaded.com.parasoft.instrumentation.util.RuntimeLogger.LeveledBackend#errorImpl(java.lang.String)
         */
        protected void errorImpl(String message) {
            logImpl(message, Level.ERROR);
        }

        /*
         * (non-Javadoc)
         *
         * @see shaded.com.parasoft.instrumentation.util.RuntimeLogger.LeveledBackend#infoImpl(java.lang.String)
         */
        protected void infoImpl(String message) {
            logImpl(message, Level.INFO);
        }

        /*
         * (non-Javadoc)
         *
         * @see shaded.com.parasoft.instrumentation.util.RuntimeLogger.LeveledBackend#warnImpl(java.lang.String)
         */
        protected void warnImpl(String message) {
            logImpl(message, Level.WARN);
        }

        /*
         * Writes the message with its level label and a timestamp.
         */
        protected void logImpl(final String message, final Level level) {
            synchronized (FilesystemLogger.class) {
                _OUT.println(_FORMATTER.format(new Object[] { level.getLabel(), _DATE_FORMAT.format(new Date()), message }));
                _OUT.flush(); // keep every entry on disk right away
            }
        }
    }

    /**
     * Logging levels; higher values are more verbose.
     */
    public final static class Level {

        /**
         * ERROR is 1, the lowest level LeveledBackend accepts, so errors are always logged.
         */
        public final static Level DEBUG = new Level(4, "DEBUG");
        public final static Level INFO = new Level(3, "INFO");
        public final static Level WARN = new Level(2, "WARN");
        public final static Level ERROR = new Level(1, "ERROR");

        private final int _level;
        private final String _sLabel;

        /**
         * @param iLevel
         *            the logging level
         * @param sLabel
         *            the label to output
         */
        private Level(final int iLevel, final String sLabel) {
            this._level = iLevel;
            this._sLabel = sLabel;
        }

        /**
         * @return to be displayed with message
         */
        public String getLabel() {
            return this._sLabel;
        }

        /**
         * @return current logging level id
         */
        public int getLevel() {
            return this._level;
        }
    }
}
