package shaded.com.parasoft.instrumentation.util;

/**
 * Utility class for operations used in instrumentation code.
 *
 */
public class InstrumentationUtil {

    /**
     * Checks if the name is a Java constructor name.
     *
     * @param sMethodName
     *            methods name
     * @return true if method name corresponds to constructor
     */
    public static boolean isConstructor(final String sMethodName) {
        // Prefix match, so any name beginning with "<init>" counts; null or blank names are
        // rejected before startsWith runs.
        if (!Helper.isEmptyStringTrimmed(sMethodName) && sMethodName.startsWith(InstrumentationConstants.INIT)) {
            return true;
        }

        return false;
    }

    /**
     * Checks if the name is static initializer name.
     *
     * @param sMethodName
     *            methods name
     * @return true if method name corresponds to static initializer
     */
    public static boolean isStaticInitializer(final String sMethodName) {
        // Exact match; calling equals on the constant makes a null name return false.
        return InstrumentationConstants.CLINIT.equals(sMethodName);
    }
}
