package shaded.com.parasoft.instrumentation.util;

/**
 * Constants that do not belong to {@link shaded.com.parasoft.instrumentation.util.IStringConstants
 * IStringConstants}.
 */
public final class InstrumentationConstants {

    /**
     * The bytecode name of constructors.
     */
    public static final String INIT = "<init>";

    /**
     * The bytecode name of static initializers.
     */
    public static final String CLINIT = "<clinit>";

    /**
     * The name Jtest gives to static initializers in source code.
     */
    public static final String STATIC_INITIALIZER = "class initialization";

    /**
     * Read by RuntimeLogger to pick a file log directory. Channel listing skips directories ending
     * with EXTRA_DEBUG_DIR_NAME.
     */
    public static final String EXTRA_DEBUG_DIR_PROPERTY = "_extra_debug_dir_";
    public static final String EXTRA_DEBUG_DIR_NAME = "__debug__";

    /**
     * Channel subdirectory used when getSessionFiles is called without a channel.
     */
    public static final String DEFAULT_CHANNEL = "__default__";

    private InstrumentationConstants() {
        // do nothing...
    }
}
